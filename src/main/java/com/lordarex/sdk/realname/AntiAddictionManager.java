/*
 * Applies play-time limits once a user's age is known from real-name checking. Adults (age 18 or
 * more) get only the after-login messages. For minors it asks the server for a status, then shows
 * a warning dialog, shows an exit-only dialog, or starts a per-minute countdown that raises the
 * exit-only dialog at the limit. Age, minutes played and the limit are static fields shared by the
 * singleton and its Timer thread. onRealNameResult stops any running timer before re-checking, and
 * startTimer cancels the old Timer before scheduling a new one.
 */
package com.lordarex.sdk.realname;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.data.entity.LoginResult;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionManager {
    /** Minutes a minor may play a day; the server answers 4100 + the minutes played while under it. */
    private static final int MINOR_MINUTES = 90;
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static AntiAddictionManager instance;
    /**
     * Age from the latest real-name result; it stays 0 until onRealNameResult runs, and checkRule
     * treats 0 as under 18.
     */
    private static int age;
    /**
     * Minutes already played, seeded from the server status as status - 4100 (for example, 4130
     * gives 30) and raised by one on each timer tick.
     */
    private static int accumulatedMinutes;
    /**
     * Limit the countdown runs toward; it stays 0 until a status above 4100 arrives, and while it
     * is 0 startTimer returns at once.
     */
    private static int totalMinutes;
    /**
     * Current countdown; startTimer replaces it and stopTimer sets it to null.
     */
    private volatile Timer timer = new Timer();
    /**
     * Kept so checkRule makes no second warning dialog while one is still showing.
     */
    private RealNameTipsDialog tipsDialog;
    /**
     * Exit-only dialog shared by the refusal path and the timer's limit path; the isShowing checks
     * keep it to one at a time.
     */
    private RealNameTipsSimpleDialog simpleDialog;

    public static AntiAddictionManager getInstance() {
        if (instance == null)
            instance = new AntiAddictionManager();
        return instance;
    }
    /**
     * Stores the new age and stops any running countdown before re-checking, so ticks from the
     * earlier state don't go on counting.
     */
    public void onRealNameResult(LoginResult loginResult) {
        Logger.debug("age:"+loginResult.getAge());
        age = loginResult.getAge();
        stopTimer();
        checkRule(false);
    }

    /**
     * skip (back in the foreground) refreshes the counters and restarts the countdown without the
     * tips dialog or after-login messages; a refusal still shows the exit-only dialog.
     */
    public void checkRule(final boolean skip) {
        // With anti-addiction off, nothing happens, not even the after-login messages.
        if (!SdkConfig.getInstance().isAntiAddictionEnabled())
            return;
        // The age test comes before the real-name setting test, so adults reach
        // showAfterLoginMessages even when real-name is disabled.
        if (age >= 18) {
            Logger.info("start Rule . age > 18. don't apply any limit rules");
            if (!skip)
                ApiManager.getInstance().showAfterLoginMessages();
            return;
        }
        if (!SdkConfig.getInstance().isRealNameEnabled())
            return;

        // Rule type "1" with an empty order price, which AntiAddictionQuery leaves out of the
        // request entirely.
        AntiAddictionQuery.query(UserSession.getCurrentUser().getToken(), "1", "", new AntiAddictionCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject rootObj = new JSONObject(response);
                    int status = rootObj.getInt("status");
                    String msg = rootObj.getString("msg");

                    // For example, status 4145 gives accumulatedMinutes 45 against a limit of 90,
                    // so the exit dialog comes on the 45th tick.
                    if (status > 4100) {
                        accumulatedMinutes = status - 4100;
                        // The countdown runs from the minutes played up to the daily limit.
                        totalMinutes = MINOR_MINUTES;

                        // In skip mode the countdown restarts straight from the server's fresh
                        // count, with no dialog.
                        if (skip) {
                            startTimer();
                            return;
                        }

                        // The counters above were refreshed even when this returns early.
                        if (tipsDialog != null && tipsDialog.isShowing())
                            return;
                        // Exit finishes the activity and ends the process; cancel starts the
                        // countdown.
                        tipsDialog = new RealNameTipsDialog(EPSDK.getInstance().getActivity(), new RealNameTipsDialog.TipsActionListener() {
                            @Override
                            public void onExit() {
                                EPSDK.getInstance().getActivity().finish();
                                System.exit(0);
                            }

                            @Override
                            public void onCancel() {
                                startTimer();
                            }
                        });
                        tipsDialog.show();
                        // setContent comes after show because contentText is assigned in onCreate,
                        // which Dialog runs on the first show; calling it earlier would hit a null
                        // view.
                        tipsDialog.setContent(msg);
                    } else if (status != 200) {
                        // 200 (an adult) is not limited; 4100 or below is a refusal.
                        if (simpleDialog != null && simpleDialog.isShowing())
                            return;
                        simpleDialog = new RealNameTipsSimpleDialog(EPSDK.getInstance().getActivity(), new RealNameTipsSimpleDialog.TipsCloseListener() {
                            @Override
                            public void onClose() {
                                simpleDialog.dismiss();
                                EPSDK.getInstance().getActivity().finish();
                                System.exit(0);
                            }
                        });
                        simpleDialog.show();
                        // Same order as above: the text view exists only after show.
                        simpleDialog.setContent(msg);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, so no dialog or timer follows.
                    e.printStackTrace();
                }
            }

            // Query failures are ignored, so neither dialog appears and no countdown starts.
            @Override
            public void onError(int error) {

            }
        });
    }

    /**
     * Counts one minute per tick from accumulatedMinutes toward totalMinutes. It is reached from
     * the warning dialog's cancel and from skip mode in checkRule.
     */
    public void startTimer(){
        if (totalMinutes <= 0)
            return;
        stopTimer();
        Logger.info("总时间:" + totalMinutes);

        try {
            // A cancelled java.util.Timer can't take new tasks, so a new Timer is made on every
            // start.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run(){
                    // Runs on the Timer's own thread, not the UI thread.
                    accumulatedMinutes++;
                    Logger.info("时间过了一分钟:" + accumulatedMinutes);
                    // The test stays true on every tick after the limit, and the isShowing check
                    // below keeps that to one dialog.
                    if (accumulatedMinutes >= totalMinutes) {
                        // The dialog is made and shown on the main thread.
                        EPSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (simpleDialog != null && simpleDialog.isShowing())
                                    return;
                                simpleDialog = new RealNameTipsSimpleDialog(EPSDK.getInstance().getActivity(), new RealNameTipsSimpleDialog.TipsCloseListener() {
                                    @Override
                                    public void onClose() {
                                        stopTimer();
                                        EPSDK.getInstance().getActivity().finish();
                                        System.exit(0);
                                    }
                                });
                                simpleDialog.show();
                                // Shown with empty message text.
                                simpleDialog.setContent("");
                            }
                        });
                    }
                }
            }, 1, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called when no timer exists; the null check makes repeat calls harmless.
     */
    public void stopTimer(){
        Logger.info("begin stop local timer.");
        if(timer != null) {
            try {
                timer.cancel();
                timer.purge();
                // Nulled so a later stopTimer skips the cancel.
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
