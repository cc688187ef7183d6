/*
 * Singleton that runs the SDK lifecycle. init checks its arguments, then starts the cache, the
 * login manager and a log-upload task repeated every five minutes, and runs an InitThread on the
 * shared ThreadPool. That thread's callback sets initializing, initialized and initStatus. request
 * stores each parameter object in OxCache under a fresh id and passes only the id and a timeout to
 * an ActionThread. notifyResult later looks up that same id for the parameters and the JSON reply
 * and forwards them to the notifier. The class also holds the API path map, base URL and default
 * timeout, and reset tears all of these down.
 */
package org.ox.sdk;

import app.net.ThrottleEntry;
import app.net.ThrottleManager;
import app.net.IdGenerator;
import app.net.ThreadPool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.action.ActionThread;
import org.ox.action.InitThread;
import org.ox.http.util.ChannelInfoProvider;
import org.ox.http.util.DeviceInfo;
import org.ox.http.util.JsonUtil;
import org.ox.sdk.util.crypto.CryptoUtils;
import org.ox.log.OxLogger;
import org.ox.log.report.LogReporter;
import org.ox.login.LoginManager;
import org.ox.storage.OxCache;
import org.ox.storage.SecureStorage;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;

public class SdkCore {
    /**
     * Created lazily on the first scheduleTask call.
     */
    private ThrottleManager scheduler;
    private String lastResponse = "";
    /**
     * Volatile because the init callback writes these and request and the getters read them,
     * possibly on other threads.
     */
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;

    /**
     * Replaced by every init call that passes argument checks, even one that then returns -45041
     * or 1.
     */
    private OxNotifier notifier = null;
    private String baseUrl = "";

    private static SdkCore instance;

    /**
     * In milliseconds; request falls back to it when its own timeout normalizes to under 1000.
     */
    private int defaultTimeout = 3000;

    private SdkCore() {
        // The pool is sized to one worker before its first start; setupDependencies calls start
        // again later.
        ThreadPool.setDefaultSize(1);
        ThreadPool.getInstance().start();
    }

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * Registers every task but starts the scheduler only once, so later tasks join the running
     * one.
     */
    private void scheduleTask(ThrottleEntry task) {
        if (scheduler == null) {
            scheduler = new ThrottleManager();
        }
        scheduler.register(task);
        if (!scheduler.isRunning()) {
            scheduler.start();
        }
    }


    /**
     * Returns -45040 for a bad context or missing callback or data, -45041 while a previous init
     * is still running, 1 when already initialized, and 0 once init has started. The outcome
     * itself arrives through the callback.
     */
    public int init(Context context, OxRequestParam param, OxNotifier callback) {
        if (!(context instanceof Activity) && !(context instanceof Application)) {
            return -45040;
        }
        if (callback == null || param == null || param.getStrData() == null) {
            return -45040;
        }
        this.notifier = callback;
        this.context = new WeakReference<>(context).get();
        if (initializing) {
            return -45041;
        }
        if (initialized) {
            return 1;
        }
        setupDependencies();
        doInit(param, notifier);
        return 0;
    }

    /**
     * Returns 0 once queued, -45042 if init was never started, -45040 without an action type, and
     * -45043 when more than one task is already pending in the pool.
     */
    public int request(OxRequestParam request) {
        if (!initialized && !initializing) {
            return -45042;
        }
        if (null == request.getActionType()) {
            return -45040;
        }

        ThreadPool pool = ThreadPool.getInstance();
        if (pool.pendingCount() > 1) {
            return -45043;
        }

        // This id is the key that notifyResult later uses to find both the parameters and the
        // reply.
        String taskId = "" + IdGenerator.nextId();
        OxCache.getInstance().putRequestParam(taskId, request);
        // For example, 5 becomes 5000 ms and 2500 stays 2500. A value of 500 skips the multiply,
        // is then under 1000 and is replaced by defaultTimeout; 0 and negatives end the same way.
        int timeoutParam = request.getTimeout();
        // values under 100 are taken as seconds
        if (timeoutParam < 100) {
            timeoutParam *= 1000;
        }
        if (timeoutParam < 1000) {
            timeoutParam = defaultTimeout;
        }
        ActionThread action = new ActionThread(taskId, timeoutParam);
        pool.execute(action);
        return 0;
    }

    /**
     * Same scaling as request, but a too-small value becomes a fixed 3000 rather than the current
     * default; for example, 300 stores 3000.
     */
    public void setTimeout(int timeout) {
        // values under 100 are taken as seconds
        if (timeout < 100) {
            timeout *= 1000;
        }
        if (timeout < 1000) timeout = 3000;
        this.defaultTimeout = timeout;
    }

    public int getTimeout() {
        return defaultTimeout;
    }

    /**
     * The cache gets the context before the login manager starts. The log task is named
     * "debug_log" and runs every 5*60*1000 = 300000 ms.
     */
    private void setupDependencies() {
        ThreadPool.getInstance().start();
        OxCache.getInstance().init(context);
        LoginManager.getInstance().init(context);
        ThrottleEntry logTask = new ThrottleEntry(new LogReporter(), "debug_log", null, 5 * 60 * 1000L);
        scheduleTask(logTask);
    }

    /**
     * initStatus uses 0 for not started or reset, 2 for running, 1 for success and 3 for failure.
     * The init parameters stay in the cache under "app_init_params".
     */
    private void doInit(OxRequestParam param, final OxNotifier callback) {
        initializing = true;
        initialized = false;
        initStatus = 2;
        OxCache.getInstance().putRequestParam("app_init_params", param);
        InitThread action = new InitThread(param, new OxNotifier() {
            @Override
            public void onActionResult(OxRequestResult result) {
                // Cleared before the code check, so a failed init lets init be called again.
                initializing = false;
                JSONObject jsonResult = JsonUtil.toJsonObject(result.getStrData());
                String code = jsonResult.optString("code");
                if ("00000".equals(code)) {
                    initialized = true;
                    initStatus = 1;
                    LoginManager.getInstance().initChannels();
                } else {
                    initStatus = 3;
                }
                // Runs after the flags are updated, so the caller's callback already sees the
                // final state.
                callback.onActionResult(result);
            }
        });
        ThreadPool.getInstance().execute(action);
    }

    /**
     * Fills defaults only into an empty map. Because addApiMap calls this before its own putAll,
     * server-supplied entries override defaults that share a key.
     */
    private void loadApiPaths() {
        if (apiMap.isEmpty()) {
            // default API paths, bundled as Base64-encoded JSON
            Map<String, Object> map = JsonUtil.toMap(new String(Base64.decode("eyJwYXRoX3ZlcmlmeV9ieV9zYWkiOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlTYWkiLCJwYXRoX3ZlcmlmeV9ieV9zbXNfc3RhcnQiOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlTbXNTdGFydCIsInBhdGhfY2xpZW50X2xvZyI6IlwvcmVxXC9hcGlcL2NsaWVudFwvTG9nXC91cGxvYWRMb2ciLCJwYXRoX3JlZyI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9yZWciLCJwYXRoX2ZldGNoX2NvbmZpZyI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9mZXRjaENvbmZpZyIsInBhdGhfc2Vjb25kX251bWJlcl9jaGVjayI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9zZWNvbmROdW1iZXJDaGVjayIsInBhdGhfY3JlYXRlX2FjY2Vzc190b2tlbiI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9jcmVhdGVBY2Nlc3NUb2tlbiIsInBhdGhfdmVyaWZ5X2J5X3ZvaWNlX2NoZWNrIjoiXC9yZXFcL2FwaVwvY2xpZW50XC9TZGtcL3ZlcmlmeUJ5Vm9pY2VDaGVjayIsInBhdGhfZmV0Y2hfb25lX2tleV9jb25maWciOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvZmV0Y2hPbmVLZXlDb25maWciLCJwYXRoX3ZlcmlmeV9ieV9vbmVfa2V5IjoiXC9yZXFcL2FwaVwvY2xpZW50XC9TZGtcL3ZlcmlmeUJ5T25lS2V5IiwicGF0aF92ZXJpZnlfYnlfbmFtZV9pZF9tb2IiOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlOYW1lSWROb01vYmlsZSIsInBhdGhfdmVyaWZ5X2J5X25hbWVfaWQiOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlOYW1lSWRObyIsInBhdGhfZ2V0X3RlbF9ieV9vcGVyYXRvciI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9nZXRUZWxCeU9wZXJhdG9yIiwicGF0aF91cGxvYWRfbG9nX2ZpbGUiOiJcL3JlcVwvYXBpXC9jbGllbnRcL0xvZ1wvdXBsb2FkTG9nIiwicGF0aF9iaW5kX3RlbCI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC9iaW5kVGVsIiwicGF0aF9uZXR3b3JrX2NoZWNrIjoiXC9yZXFcL2FwaVwvY2xpZW50XC9OZXR3b3JrXC9jaGVjayIsInBhdGhfY2hlY2tfZmFjdG9yM19uYW1lX2lkX21vYiI6IlwvcmVxXC9hcGlcL2NsaWVudFwvU2RrXC92ZXJpZnlCeU5hbWVJZE5vTW9iaWxlIiwicGF0aF9jaGVja19mYWN0b3IyX25hbWVfaWQiOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlOYW1lSWRObyIsInBhdGhfc2RrX2luaXQiOiJcL3JlcVwvYXBpXC9jbGllbnRcL0RldmVsb3BlclwvaW5pdCIsInBhdGhfdmVyaWZ5X2J5X3ZvaWNlX3N0YXJ0IjoiXC9yZXFcL2FwaVwvY2xpZW50XC9TZGtcL3ZlcmlmeUJ5Vm9pY2VDb2RlU3RhcnQiLCJwYXRoX3ZlcmlmeV9ieV9zbXNfY2hlY2siOiJcL3JlcVwvYXBpXC9jbGllbnRcL1Nka1wvdmVyaWZ5QnlTbXNDaGVjayIsInBhdGhfY29tbWFuZF9wdXNoIjoiXC9yZXFcL2FwaVwvY2xpZW50XC9Db21tYW5kXC9jb21tYW5kUHVzaCIsInBhdGhfdmVyaWZ5X2RldmVsb3BlciI6IlwvcmVxXC9hcGlcL2NsaWVudFwvRGV2ZWxvcGVyXC92ZXJpZnkiLCJwYXRoX3ZlcmlmeV9ieV9zZWNvbmRfbnVtYmVyX2NoZWNrIjoiXC9yZXFcL2FwaVwvY2xpZW50XC9TZGtcL3NlY29uZE51bWJlckNoZWNrIn0=", Base64.NO_WRAP)));
            if (map != null) {
                apiMap.putAll(map);
            }
        }
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    /**
     * Empty until addApiMap is first called, so getApiUrl finds nothing before then; reset empties
     * it again so the next addApiMap reloads the defaults.
     */
    private HashMap<String, Object> apiMap = new HashMap<>();

    /**
     * Errors are logged and swallowed; the caller gets no signal that merging failed.
     */
    public void addApiMap(JSONObject json) {
        try {
            loadApiPaths();
            if (json != null) {
                Map<String, Object> jsonMap = JsonUtil.toMap(json);
                apiMap.putAll(jsonMap);
            }
        } catch (Exception e) {
            OxLogger.logThrowable("apiMap", "", e);
        }
    }

    public void setDebug(boolean isDebug) {
        OxLogger.setEnabled(isDebug);
        LoginManager.getInstance().setDebugMode(isDebug);
    }

    /**
     * A missing key is only logged; the caller receives null or an empty string and must check it.
     */
    public String getApiUrl(String key) {
        String url = (String) apiMap.get(key);
        if (TextUtils.isEmpty(url)) {
            OxLogger.logErrorMessage("url services", key + " : Non-existent network services");
        }
        return url;
    }

    /**
     * Static, but reads the singleton's context. The version "2.3.5" matches the one appended by
     * buildUrl. temp_code is derived from that version, the cached app id (turned into the text
     * "null" when absent) and the cached time difference.
     */
    public static void putCommonParams(Map<String, Object> map) {
        map.put("extra", ChannelInfoProvider.getInfo(instance.context));
        map.put("app_token", OxCache.getInstance().getData("appToken"));
        map.put("uid", OxCache.getInstance().getData("uid"));
        map.put("app_id", OxCache.getInstance().getData("app_id"));
        map.put("version", "2.3.5");
        map.put("os_type", "a");

        String appId = String.valueOf(OxCache.getInstance().getData("app_id"));
        long timeDiff = (Long) OxCache.getInstance().getData("time_diff");
        String tempCode = CryptoUtils.createTempCode("2.3.5", appId, timeDiff);
        map.put("temp_code", tempCode);
    }

    /**
     * Let other components change the lifecycle flags directly, bypassing init and reset.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void savePhoneScript() {
        OxCache.getInstance().saveEncrypted("oxPhoneScript");
    }

    public String getAesKey() {
        return (String) OxCache.getInstance().getData("aes_key");
    }

    /**
     * Delivers only when a notifier, the parameters and the JSON all exist. Both cache entries are
     * removed only after delivery, so a result that arrives after reset stays in the cache.
     */
    public void notifyResult(String actionKey) {
        try {
            OxRequestParam param = OxCache.getInstance().getRequestParam(actionKey);
            JSONObject json = OxCache.getInstance().getJson(actionKey);
            if (notifier != null && param != null && json != null) {
                OxRequestResult result = new OxRequestResult();
                result.setActionType(param.getActionType());
                result.setStrData(json.toString());
                result.setParam(param);
                notifier.onActionResult(result);
                OxCache.getInstance().removeRequestParam(actionKey);
                OxCache.getInstance().removeJson(actionKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            OxLogger.logError("notifyResult", "Exception", e);
        }

    }

    public void reset() {
        notifier = null;
        // the workers are joined first, so no task still running reads the cleared cache
        if (ThreadPool.getInstance().isRunning()) {
            ThreadPool.getInstance().shutdown();
        }
        // Runs before clearAll so the phone script is saved in encrypted form while the cache
        // still holds it.
        savePhoneScript();
        OxCache.getInstance().clearAll();
        apiMap.clear();
        if (scheduler != null && scheduler.isRunning()) {
            scheduler.stop();
        }
        // Leaves the object as it was before the first init, so init runs the full setup again.
        initialized = false;
        initStatus = 0;
        initializing = false;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private Context context = null;

    public Context getContext() {
        return context;
    }

    /**
     * With baseUrl "B" and path "/p" the result is "B/p?version=2.3.5"; the default empty baseUrl
     * yields just the path and query.
     */
    public String buildUrl(String path) {
        return baseUrl + path + "?version=2.3.5";
    }

    public String getDeviceId() {
        return DeviceInfo.getAndroidId(context);
    }

    private volatile int initStatus = 0;

    public int getInitStatus() {
        return initStatus;
    }

    public JSONObject getDeviceInfo() {
        return ChannelInfoProvider.getInfo(context);
    }

    /**
     * The id is generated once and kept in SecureStorage, so later calls and restarts reuse it
     * unless the stored value is empty.
     */
    public String getDevUuid() {
        String devUuid = SecureStorage.getPref("dev_uuid", null);
        if (TextUtils.isEmpty(devUuid)) {
            devUuid = CryptoUtils.createUuid();
            SecureStorage.savePref("dev_uuid", devUuid);
        }
        return devUuid;
    }
}
