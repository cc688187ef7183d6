/*
 * Builds a single screen of buttons that each start one SDK call, registers the init, login and
 * logout listeners once in onCreate, and forwards each activity lifecycle callback to the EPSDK
 * singleton. Every listener callback goes through show, which writes to Logcat, standard output
 * and an on-screen TextView. log and user expose that text and the last logged-in account to the
 * run driver. The user field is set by the login listener and cleared by the logout listener.
 * Login and logout results arrive at the init listeners, not at the buttons that started them.
 */
package example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.bean.cp.XRoleInfo;
import com.lordarex.sdk.bean.cp.XUser;
import com.lordarex.sdk.listener.LogoutListener;
import com.lordarex.sdk.listener.SDKExitListener;
import com.lordarex.sdk.listener.SDKInitListener;
import com.lordarex.sdk.listener.SDKLoginListener;
import com.lordarex.sdk.listener.SDKPayListener;

/**
 * A game's one screen, calling the SDK the way a game does: init in onCreate, buttons for login,
 * pay, role report, logout and exit, and the lifecycle hooks. Every listener call is written on
 * screen and to the log.
 */
public class ExampleGameActivity extends Activity {
    /**
     * App id and master id handed to EPSDK.init in onCreate.
     */
    public static final String APP_ID = "10001";
    public static final String MASTER_ID = "1";
    private static final String TAG = "ExampleGame";

    /**
     * Receives every show line; it is created before init is called, so a listener that fires
     * early still has a view to append to.
     */
    private TextView logView;
    /**
     * Last account delivered to the login listener; null before any login and again after logout.
     */
    private XUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The login and logout buttons only start the SDK flow; their outcome shows up later
        // through the listeners given to init.
        addButton(root, "登录", v -> EPSDK.getInstance().login());
        addButton(root, "购买 60 钻石", v -> pay());
        addButton(root, "上报角色", v -> EPSDK.getInstance().commitRoleInfo(role()));
        addButton(root, "登出", v -> EPSDK.getInstance().logout());
        // Only the confirm path finishes the activity; cancel just logs and leaves the game
        // running.
        addButton(root, "退出游戏", v -> EPSDK.getInstance().onExit(this, new SDKExitListener() {
            @Override
            public void onExit() {
                show("exit: confirmed");
                finish();
            }

            @Override
            public void onCancel() {
                show("exit: cancelled");
            }
        }));
        logView = new TextView(this);
        root.addView(logView);
        setContentView(root);

        // Called after setContentView, so logView exists for any callback; the three listeners
        // stay in force for the life of the activity.
        EPSDK.getInstance().init(this, APP_ID, MASTER_ID, new SDKInitListener() {
            @Override
            public void onSuccess() {
                show("init: success");
            }

            @Override
            public void onFailed(int code, String msg) {
                show("init: failed " + code + " " + msg);
            }
        }, new SDKLoginListener() {
            @Override
            public void onSuccess(XUser xUser) {
                // Kept so user() can give the run driver the uid it uses to look up the reported
                // role on the server.
                user = xUser;
                show("login: success uid=" + xUser.getUid() + " name=" + xUser.getUserName());
            }

            @Override
            public void onFailed(int code, String msg) {
                show("login: failed " + code + " " + msg);
            }
        }, new LogoutListener() {
            @Override
            public void onLogout() {
                user = null;
                show("logout");
            }
        });
    }

    /**
     * Sends a fixed 60-diamond order priced 600 fen (6.00 yuan), tied to the same role id "role_1"
     * that role() reports, and logs whichever of cancel, success or failure the SDK reports.
     */
    private void pay() {
        XPayOrder order = new XPayOrder();
        order.setProductId("diamond_60");
        order.setProductName("60 钻石");
        order.setProductDesc("60 颗钻石");
        order.setOrderPrice(600);
        order.setRoleId("role_1");
        order.setVip("1");
        order.setExtra("example-extra");
        order.setNotifyUrl("");
        EPSDK.getInstance().pay(this, order, new SDKPayListener() {
            @Override
            public void onCancle() {
                show("pay: cancelled");
            }

            @Override
            public void onSuccess(String msg) {
                show("pay: success " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                show("pay: failed " + code + " " + msg);
            }
        });
    }

    /**
     * Builds a fresh fixed role each time; every value, level and VIP included, is passed as text.
     */
    private XRoleInfo role() {
        XRoleInfo role = new XRoleInfo();
        role.setOpType("1");
        role.setRoleId("role_1");
        role.setRoleName("勇者");
        role.setRoleLevel("12");
        role.setGameServerId("s1");
        role.setServerName("一区");
        role.setVip("1");
        return role;
    }

    /**
     * Buttons are appended in call order above the log view; the driver finds them by their text,
     * so renaming a label breaks it.
     */
    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /** Writes one event on screen and to the log. */
    public void show(String line) {
        Log.i(TAG, line);
        System.out.println("[ExampleGame] " + line);
        // Appends rather than replaces, so log() returns the whole history and a caller can search
        // only past a length it noted earlier.
        logView.append(line + "\n");
    }

    /**
     * Whole on-screen text so far; the driver compares lengths against it to find the lines a step
     * wrote.
     */
    public String log() {
        return logView.getText().toString();
    }

    public XUser user() {
        return user;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EPSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EPSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EPSDK.getInstance().onResume();
    }

    /**
     * The SDK is told before super in pause, stop and destroy, and after super in start, restart,
     * resume, new intent and activity result.
     */
    @Override
    protected void onPause() {
        EPSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        EPSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EPSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EPSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // SDK teardown runs before the activity's own onDestroy.
        EPSDK.getInstance().destroy();
        super.onDestroy();
    }
}
