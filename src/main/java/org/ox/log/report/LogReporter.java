/*
 * Runs as a throttled callback that polls the server for a log-upload command and deletes old log
 * files. When the SDK is initialized and the cached open_command_push switch equals 1, it posts
 * the common parameters. A reply with code 00000 carries a JSON command naming a log directory and
 * a time range. Matching files under the app cache are then uploaded one by one as multipart and
 * deleted once the server answers with code 00000.
 */
package org.ox.log.report;

import app.net.ThrottleCallback;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ox.sdk.SdkCore;
import org.ox.log.OxLogger;
import org.ox.storage.OxCache;
import org.ox.http.util.DateUtil;
import org.ox.http.util.FileUtil;
import org.ox.http.util.HttpUtil;
import org.ox.http.util.JsonUtil;

public class LogReporter implements ThrottleCallback {

    /**
     * Returns null unless the command names a directory that resolves inside the cache root and
     * both bounds are nonzero with begin not after end; an empty log_type falls back to oxLog/.
     */
    private List<File> getLogFiles(JSONObject json) {
        long begin = json.optLong("begin_time");
        long end = json.optLong("end_time");
        String logType = json.optString("log_type");
        if (TextUtils.isEmpty(logType)) {
            logType = "oxLog/";
        }
        OxLogger.printError("logReport", "mapIndexCommand: " + json.toString(), null);
        File cacheRoot = OxCache.getInstance().getCacheSubDir("");
        // Canonical paths stop values such as "../x" from reaching outside the cache;
        // getCacheSubDir for logType is only called after this check, because it creates the
        // directory.
        if (!isInsideDir(cacheRoot, new File(cacheRoot, logType))) {
            return null;
        }
        // A zero bound, which optLong gives for a missing key, means no files are chosen.
        if (begin != 0 && end != 0) {
            if (begin > end) {
                return null;
            }
            return FileUtil.getFilesInRange(OxCache.getInstance().getCacheSubDir(logType), begin, end);
        }
        return null;
    }

    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator makes the root itself fail (log_type ".") and stops a sibling
            // such as cache2 from matching cache.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void pollCommand() {
        if (!SdkCore.getInstance().isInitialized()) {
            return;
        }
        int status = ((Integer) OxCache.getInstance().getData("open_command_push"));
        if (status != 1) {
            return;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        SdkCore.putCommonParams(param);
        // 从服务端拿命令数据
        String apiPollCommand = SdkCore.getInstance().getApiUrl("path_command_push");
        String pollingUrl = SdkCore.getInstance().buildUrl(apiPollCommand);
        String responseJson = HttpUtil.postJson(pollingUrl, new JSONObject(param).toString(), SdkCore.getInstance().getTimeout(), null);
        JSONObject obj = JsonUtil.toJsonObject(responseJson);
        // A reply that is not JSON, a code other than 00000, or an empty command ends the poll
        // without action.
        if (obj != null) {
            String code = obj.optString("code");
            String command = obj.optString("command");
            if ("00000".equals(code)&&!TextUtils.isEmpty(command)) {
                JSONObject commandJson = JsonUtil.toJsonObject(command);
                if (commandJson != null) {
                    List<File> files = getLogFiles(commandJson);
                    if (files != null) {
                        uploadFiles(files);
                    }
                }
            }
        }
    }

    private void uploadFiles(List<File> files) {
        String api = SdkCore.getInstance().getApiUrl("path_client_log");
        String url = SdkCore.getInstance().buildUrl(api);
        // Each file is its own request with a 4000 ms timeout; an exception only skips that file,
        // so the rest are still sent.
        for (int i = 0; i < files.size(); i++) {
            File targetFile = files.get(i);
            try {
                Map<String, Object> commonParams = new HashMap<String, Object>();
                SdkCore.putCommonParams(commonParams);
                Map<String, Map<String, byte[]>> file = new HashMap<String, Map<String, byte[]>>();
                Map<String, byte[]> content = new HashMap<String, byte[]>();
                content.put(targetFile.getName(), FileUtil.readFile(targetFile));
                file.put("logFile", content);
                String result = HttpUtil.postMultipart(url, null, commonParams, file, 4000);
                OxLogger.printError("ox", "upLoadLogFile result: " + result, null);
                JSONObject json = JsonUtil.toJsonObject(result);
                // Only a confirmed 00000 code deletes the file; otherwise it stays for a later
                // command.
                if (null != json && "00000".equals(json.opt("code"))) {
                    targetFile.delete();
                }
            } catch (Exception e) {
                OxLogger.printError("LogClock", "upLoadLogFile" + e.getMessage(), e);
            }
        }
    }

    private boolean logsCleaned = false;

    // Runs once per process: removes log entries older than four days.
    private void cleanOldLogs() {
        if (logsCleaned) {
            return;
        }
        File[] files = OxCache.getInstance().getCacheSubDir("oxLog/").listFiles();
        if (null == files) {
            return;
        }
        Date dateToDel = DateUtil.shiftDate(new Date(), -4);
        for (File file : files) {
            // Entries here are the yyyyMMdd directories OxCache writes into, so age is judged by
            // each directory's modification time.
            if (file.lastModified() < dateToDel.getTime()) {
                FileUtil.deleteFile(file);
            }
        }
        // This is set only after a successful listing, so a null listing is retried on the next
        // dispatch.
        logsCleaned = true;
    }

    @Override
    public void onDispatch(String id, Object obj, long delay) {
        // cleanOldLogs runs after polling, so an exception in pollCommand skips cleaning for this
        // dispatch; the exception is caught and not passed to the caller.
        try {
            pollCommand();
            cleanOldLogs();
        } catch (Exception ste) {
            OxLogger.printError("LogClock", ste.getMessage(), ste);
        }
    }
}
