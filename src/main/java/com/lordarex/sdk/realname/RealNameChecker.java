/*
 * Looks up a user's real-name record after login, either at once or after a configured delay, and
 * routes the result. A found record (status 200) goes to the listener and then to
 * AntiAddictionManager. Status 400 opens the RealNameDialog entry form. Other statuses and errors
 * go to listener.onFailure. A successful submit from the form runs RealNameVerifier and feeds its
 * result to AntiAddictionManager, not to the listener.
 */
package com.lordarex.sdk.realname;

import android.os.Handler;
import android.os.Looper;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.data.entity.LoginResult;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameChecker {
    /**
     * Gets success or failure from the lookup only; form verification never calls it.
     */
    private RealNameListener listener;
    private String authToken;
    private RealNameDialog realNameDialog;

    /**
     * GET with the game app id as a parameter and the token as the Authorization header.
     */
    private void queryRealName() {
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        Map<String, String> heads = new HashMap<>();
        heads.put("Authorization", authToken);
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/realname/queryUserRealName")
            .headers(heads)
            .params(params)
            .get(new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject rootObj = new JSONObject(response);
                        int status = rootObj.getInt("status");
                        // On 200 all six data fields are required; a missing one throws
                        // JSONException and ends in onFailure(-1).
                        if (status == 200) {
                            JSONObject dataObj = rootObj.getJSONObject("data");
                            String userId = dataObj.getString("userId");
                            boolean realNameState = dataObj.getBoolean("realNameState");
                            String realName = dataObj.getString("realName");
                            String gender = dataObj.getString("gender");
                            int age = dataObj.getInt("age");
                            String pi = dataObj.getString("pi");
                            LoginResult result = new LoginResult(userId, realNameState, realName, gender, age, pi);
                            // The listener hears first, then the manager applies limits for the
                            // returned age.
                            listener.onSuccess(result);
                            AntiAddictionManager.getInstance().onRealNameResult(result);
                        } else if (status == 400) {
                            showRealNameDialog();
                        } else {
                            listener.onFailure(status);
                            Logger.info("实名查询失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(-1);
                        Logger.info("实名查询失败:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    Logger.info("实名查询失败:" + ex.getMessage());
                    listener.onFailure(-1);
                }
            });
    }

    /**
     * Returns without creating anything or calling the listener when real-name checks are off.
     */
    public static void start(String authToken, RealNameListener listener) {
        if (!SdkConfig.getInstance().isRealNameEnabled()) {
            return;
        }
        RealNameChecker checker = new RealNameChecker();
        checker.listener = listener;
        checker.authToken = authToken;
        checker.checkDelayed();
    }

    private void checkDelayed() {
        try {
            // For example, 3 posts the lookup to the main looper 3000 ms later, while 0 or less
            // sends it at once on the calling thread.
            int delaySeconds = SdkConfig.getInstance().getRealNameDelaySeconds();
            if (delaySeconds > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryRealName();
                    }
                }, delaySeconds * 1000);
            } else {
                queryRealName();
            }
        } catch (Exception e) {
            // Exceptions here are only printed; the listener is not told.
            e.printStackTrace();
        }
    }

    /**
     * The form's submit runs RealNameVerifier; on success the form is dismissed and the verified
     * result goes to AntiAddictionManager.
     */
    private void showRealNameDialog() {
        realNameDialog = new RealNameDialog(EPSDK.getInstance().getActivity(), new RealNameDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String realName, String idNum) {
                RealNameVerifier.verify(realName, idNum, new RealNameCallback() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        realNameDialog.dismiss();
                        AntiAddictionManager.getInstance().onRealNameResult(result);
                    }

                    // On failure nothing is dismissed, so the non-cancellable form stays open for
                    // another submit.
                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
        realNameDialog.show();
    }
}
