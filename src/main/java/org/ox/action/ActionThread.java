/*
 * Runs one queued request identified by a key. It checks the network, then the SDK session, and
 * hands the cached request parameters either to the login manager or to a verification action.
 * Results are written to OxCache under the request key and SdkCore is notified afterwards, so a
 * listener reads the cached JSON once notified. When the session has expired or the SDK is not
 * initialized, it reruns initialization on the thread pool, and RefreshNotifier resubmits this
 * same instance once that succeeds.
 */
package org.ox.action;

import app.net.StringUtils;
import app.net.ThreadPool;
import app.net.ValueParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.http.util.DeviceUtils;
import org.ox.http.util.JsonUtil;
import org.ox.log.OxLogger;
import org.ox.login.LoginManager;
import org.ox.sdk.SdkCore;
import org.ox.storage.OxCache;

public final class ActionThread implements Runnable {
    private String requestKey;
    private int timeout;
    private static ActionThread currentInstance;

    public ActionThread(String requestKey, int timeout) {
        ActionThread.currentInstance = this;
        this.requestKey = requestKey;
        this.timeout = timeout;
    }

    /**
     * The JSON is cached before notifyResult so a listener woken by the notification already finds
     * it under the key.
     */
    private void reportResult(String requestKey, JSONObject result){
        OxCache.getInstance().putJson(requestKey, result);
        SdkCore.getInstance().notifyResult(requestKey);
    }

    /**
     * Four login action types go to LoginManager with this thread's key and timeout, and any other
     * type goes to VerifyAction, which builds and posts its own request. processRequest only calls
     * this with a non-null action type, so the equals calls on the first line are not made on
     * null.
     */
    private void dispatchAction(OxRequestParam param){
        String actionType = param.getActionType();
        if (actionType.equals("get_mobile_auth_token") || actionType.equals("verify_by_onekey")
                || actionType.equals("get_onekey_login_token") || actionType.equals("pre_login")) {

            LoginManager.getInstance().startLogin(requestKey, actionType, timeout);
        } else if(param.getActionType() != null) {
            new VerifyAction(requestKey, param, timeout).execute();
        }
    }

    private void processRequest(){
        // With no network the request ends at once with code 45003, before any cached state is
        // read.
        if(!DeviceUtils.isNetworkAvailable(SdkCore.getInstance().getContext())){
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("code", "45003");

            reportResult(requestKey, new JSONObject(data));
            return;
        }

        //before calling, restarting the sdk first
        if(!isSessionValid()) {
            // The request is not dropped here: on a successful re-init RefreshNotifier puts this
            // same instance back on the pool, so processRequest starts again from the network
            // check.
            restartSdk();
            return;
        }


        // The parameters must have been cached under requestKey before this thread ran; if they
        // are missing or have no action type, the result is also 45003.
        OxRequestParam param = OxCache.getInstance().getRequestParam(requestKey);
        if(param != null && param.getActionType() != null) {
            dispatchAction(param);

        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("code", "45003");
            reportResult(requestKey, new JSONObject(data));
        }
    }

    /**
     * The session is valid only when SdkCore reports initialized, the current time in seconds is
     * before active_time, and an app token is cached. InitThread.saveInitResult stores active_time
     * as an absolute second count: init at 1000 s with a lifetime of 7200 gives 8200, so a request
     * at 8300 s triggers a restart.
     */
    private boolean isSessionValid(){
        long activeTime = ValueParser.toLong(OxCache.getInstance().getData("active_time"));
        String appToken = ValueParser.toStr(OxCache.getInstance().getData("appToken"));
        return SdkCore.getInstance().isInitialized() && System.currentTimeMillis()/1000 < activeTime && !StringUtils.isEmpty(appToken);
    }

    private void restartSdk(){
        OxLogger.logInner("ActionThread", "SDK restart...");
        // Re-init reuses the parameters cached under app_init_params; without them the request
        // fails at once with code -1.
        OxRequestParam param = OxCache.getInstance().getRequestParam("app_init_params");
        if(param == null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("code", "-1");
            data.put("msg", "SDK initialization failed.");
            reportResult(requestKey, new JSONObject(data));
            return;
        }

        // The flags are set before the init task is queued, so SdkCore reports initializing but
        // not initialized while the refresh runs.
        SdkCore.getInstance().setInitializing(true);
        SdkCore.getInstance().setInitialized(false);
        OxNotifier refreshNotifier = new RefreshNotifier();
        InitThread initThread = new InitThread(param, refreshNotifier);
        ThreadPool.getInstance().execute(initThread);

    }

    /**
     * Receives the InitThread outcome for a restart and clears both flags first. Only the codes
     * 00000 or 1 mark the SDK initialized and requeue the enclosing ActionThread, so the original
     * request is retried with the new session. Any other code becomes the request's result as
     * returned, and a result that does not parse as JSON is reported as 14023.
     */
    private final class RefreshNotifier implements OxNotifier {
        @Override
        public void onActionResult(OxRequestResult result) {
            SdkCore.getInstance().setInitializing(false);
            SdkCore.getInstance().setInitialized(false);
            OxLogger.logInner("ActionThread", "refreshSdk result:" + result.toString());
            JSONObject resultObj = JsonUtil.toJsonObject(result.getStrData());

            if (resultObj != null) {
                String resultCode = resultObj.optString("code");
                if ("00000".equals(resultCode) || "1".equals(resultCode)) {
                    SdkCore.getInstance().setInitialized(true);
                    ThreadPool.getInstance().execute(ActionThread.this);
                } else {
                    reportResult(requestKey, resultObj);
                }
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("code", "14023");
                data.put("msg", "SDK initialization failed.");
                reportResult(requestKey, new JSONObject(data));
            }

        }
    }
    
    /**
     * After a restart this can run twice for the same request key: once before re-init and once
     * after it.
     */
    @Override
    public void run() {
        processRequest();
    }

}
