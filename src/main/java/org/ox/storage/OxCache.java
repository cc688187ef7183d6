/*
 * A process-wide singleton holding three in-memory maps (request params, JSON objects and general
 * data) plus the app context used for cache paths. init must run first: it stores the context,
 * prepares SecureStorage and merges the saved oxPhoneScript data into the data map, which
 * saveEncrypted can write back. Each log message goes into a new file under a day directory. Only
 * the two log writers and getInstance are synchronized, and the maps are plain HashMaps.
 */
package org.ox.storage;

import app.net.IdGenerator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.http.util.JsonUtil;
import org.ox.sdk.util.crypto.CryptoUtils;

public class OxCache {

    private HashMap<String, OxRequestParam> requestParams;

    private HashMap<String, JSONObject> json;

    private HashMap<String, Object> dataHolder;

    private Context appContext;

    private static OxCache instance;

    private OxCache() {
        requestParams = new HashMap<String, OxRequestParam>();
        json = new HashMap<String, JSONObject>();
        dataHolder = new HashMap<String, Object>();
    }

    public static synchronized OxCache getInstance() {
        if (null == instance) {
            instance = new OxCache();
        }
        return instance;
    }

    /**
     * The path is <cache>/<logName>/<yyyyMMdd>/<millis>-<unique id>.log, so every call opens a
     * distinct file; if the file cannot be created, FileNotFoundException reaches the caller.
     */
    private PrintStream openLogStream(String logName) throws FileNotFoundException {
        File logDir = OxCache.getInstance().getCacheSubDir(logName);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String fileName = dateFormat.format(new Date());
        File dayDir = new File(logDir, fileName);
        if (!dayDir.exists()) {
            dayDir.mkdirs();
        }
        File logFile = new File(dayDir, String.valueOf(new Date().getTime()) + "-" + IdGenerator.nextUniqueId() + ".log");
        return new PrintStream(new FileOutputStream(logFile, true), true);
    }

    public OxRequestParam getRequestParam(String key) {
        return requestParams.get(key);
    }

    public void init(Context context) {
        this.appContext = context;
        SecureStorage.init(context);
        loadScript("oxPhoneScript");
    }

    /**
     * An empty stored string, which getSecureString returns when the entry is missing or cannot be
     * decrypted, leaves the map untouched; stored keys overwrite existing ones.
     */
    private void loadScript(String key) {
        String jsonStr = SecureStorage.getSecureString(key);
        if (!TextUtils.isEmpty(jsonStr)) {
            Map<String, Object> map  = JsonUtil.toMap(jsonStr);
            if (null != map) {
                dataHolder.putAll(map);
            }
        }
    }

    public void putData(String key, Object data) {
        this.dataHolder.put(key, data);
    }

    public synchronized void appendLogFile(String logName, String logMessage) throws FileNotFoundException {
        PrintStream po = openLogStream(logName);
        if (null != po) {
            // The stored form is Base64 without line breaks of the message's default-charset
            // bytes, then passed through CryptoUtils.encode. No newline is added, and each file
            // holds exactly one record.
            po.print(CryptoUtils.encode(Base64.encodeToString(logMessage.getBytes(), Base64.NO_WRAP)));
        }
        if (null != po) {
            po.close();
        }
    }

    public void putJson(String key, JSONObject object) {
        json.put(key, object);
    }

    public void putRequestParam(String key, OxRequestParam object) {
        requestParams.put(key, object);
    }

    /**
     * Clears memory only; the encrypted copy in preferences stays until saveEncrypted runs with
     * data.
     */
    public void clearAll() {
        requestParams.clear();
        json.clear();
        dataHolder.clear();
    }

    public void removeRequestParam(String key) {
        requestParams.remove(key);
    }

    public JSONObject getJson(String key) {
        return json.get(key);
    }

    public void removeJson(String key) {
        json.remove(key);
    }

    public void removeData(String key) {
        this.dataHolder.remove(key);
    }

    public Object getData(String key) {
        return this.dataHolder.get(key);
    }

    public boolean saveEncrypted(String key) {
        // An empty map is not saved and returns false, so a previously stored value remains.
        if (!dataHolder.isEmpty()) {
            return SecureStorage.saveSecureString(key,
                    new JSONObject(dataHolder).toString());
        }
        return false;
    }

    public synchronized void writeLog(String message) throws FileNotFoundException {
        PrintStream po = openLogStream("oxLog/");
        if (null != po) {
            po.print(CryptoUtils.encode(Base64.encodeToString(message.getBytes(), Base64.NO_WRAP)));
        }
        if (null != po) {
            po.close();
        }
    }

    public File getCacheSubDir(String folder) {
        // appContext is null until init runs, so init must come first; a missing directory is
        // created.
        File cache = appContext.getCacheDir();
        File file = new File(cache, folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
