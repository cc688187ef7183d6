/*
 * Builds the auth page in onCreate from the theme held by LoginManager and the hooks held by
 * AuthLoginManager, applying each theme value only when it is set. The login button hands control
 * to AuthLoginManager.login and the back key to AuthLoginManager.cancel. Clause links open a
 * LoginWebDialog. showLoading toggles the loading view found during onCreate, and onDestroy clears
 * the shared BaseAuth.pageOpening flag.
 */
package org.ox.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.ox.auth.cmcc.BaseAuth;
import org.ox.http.util.ResourceUtil;
import org.ox.login.AuthLoginManager;
import org.ox.login.LoginManager;
import org.ox.login.LoginWebDialog;

/**
 * The library's own auth page, opened by the China Mobile (financial shield) and China Unicom
 * providers after their pre-login: it shows the masked number (extra "securityphone"), the clause
 * links and a login button, in the caller's layout (OxLoginThemeConfig) or in umcsdk_login_auth.
 */
public class OxLoginActivity extends Activity {
    /**
     * Found in onCreate; it stays null when the layout lacks umcsdk_btn_loading_animation or when
     * onCreate failed before reaching that lookup, which is why showLoading checks it.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OxLoginThemeConfig theme = LoginManager.getInstance().getThemeConfig();
        OxAuthLoginActivityCallbacks callbacks = AuthLoginManager.getInstance().getCallbacks();
        // Any RuntimeException while building the page goes to onLayoutError instead of crashing.
        // An example is a custom layout missing one of the looked-up ids, so that findViewById
        // returns null and the next call throws. Whatever content was already set stays on screen.
        try {
            ResourceUtil resources = new ResourceUtil(this);
            int layoutId = theme.getLoginDialogLayoutResId();
            View content = getLayoutInflater().inflate(
                    layoutId != 0 ? layoutId : resources.getLayoutId("umcsdk_login_auth"), null);
            setContentView(content);

            TextView number = content.findViewById(resources.getIdId("umcsdk_mobile_number"));
            number.setText(getIntent().getStringExtra("securityphone"));
            if (theme.getNumberColor() != 0) {
                number.setTextColor(theme.getNumberColor());
            }
            if (theme.getNumberSize() != 0) {
                // TextView.setTextSize takes the value in sp.
                number.setTextSize(theme.getNumberSize());
            }

            TextView loginButton = content.findViewById(resources.getIdId("umcsdk_login_btn"));
            if (theme.getLoginBtnText() != null) {
                loginButton.setText(theme.getLoginBtnText());
            }
            if (theme.getLoginBtnTextSize() != 0) {
                loginButton.setTextSize(theme.getLoginBtnTextSize());
            }
            if (theme.getLoginBtnTextColor() != 0) {
                loginButton.setTextColor(theme.getLoginBtnTextColor());
            }
            if (theme.getLoginBtnBackgroundResDrawable() != null) {
                loginButton.setBackground(theme.getLoginBtnBackgroundResDrawable());
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button does no login work itself; AuthLoginManager receives this
                    // activity and drives the rest.
                    AuthLoginManager.getInstance().login(OxLoginActivity.this);
                }
            });
            loadingView = content.findViewById(resources.getIdId("umcsdk_btn_loading_animation"));

            CompoundButton checkBox = content.findViewById(resources.getIdId("umcsdk_service_checkbox"));
            // The checkbox is optional. When it is present, it also carries the clause text, since
            // a CompoundButton is a TextView.
            if (checkBox != null) {
                checkBox.setChecked(AuthLoginManager.getInstance().isCheckBoxSelected());
                showClauses(checkBox, theme);
            }
            // Called only after every view is filled, so the caller's changes to contentView come
            // last and win.
            if (callbacks != null) {
                callbacks.onLayoutCompleted(this, content);
            }
        } catch (RuntimeException e) {
            if (callbacks != null) {
                callbacks.onLayoutError(e.getMessage(), e);
            }
        }
    }

    /**
     * The clause text, each clause a link that opens its page in a LoginWebDialog.
     */
    @SuppressWarnings("deprecation")
    private void showClauses(TextView view, OxLoginThemeConfig theme) {
        // With no format set, the checkbox keeps its layout text and gets no links.
        if (theme.getClauseTextFormat() == null) {
            return;
        }
        OxLoginThemeConfig.Clause[] clauses = theme.getClauses();
        Object[] links = new Object[clauses.length];
        for (int i = 0; i < clauses.length; i++) {
            // Example: the format "Agree to %s and %s" with clauses (A, u1) and (B, u2) becomes
            // "Agree to <a href="u1">A</a> and <a href="u2">B</a>".
            links[i] = "<a href=\"" + clauses[i].getUrl() + "\">" + clauses[i].getName() + "</a>";
        }
        // Html.fromHtml turns each anchor into a URLSpan. Wrapping the result in a SpannableString
        // lets those spans be swapped below.
        SpannableString text = new SpannableString(Html.fromHtml(String.format(theme.getClauseTextFormat(), links)));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // A URLSpan would open its URL with an outside ACTION_VIEW intent, so each one is
            // replaced over the same range by a span that opens the page in a LoginWebDialog.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LoginWebDialog dialog = new LoginWebDialog(OxLoginActivity.this,
                            android.R.style.Theme_DeviceDefault_Light_NoActionBar);
                    dialog.show();
                    dialog.loadUrl(link.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        if (theme.getClauseBaseColor() != 0) {
            view.setTextColor(theme.getClauseBaseColor());
        }
        if (theme.getClauseColor() != 0) {
            // The link colour reaches the replaced spans because ClickableSpan draws with the
            // TextView's link colour by default.
            view.setLinkTextColor(theme.getClauseColor());
        }
        if (theme.getPrivacyTextSize() != 0) {
            view.setTextSize(theme.getPrivacyTextSize());
        }
    }

    /**
     * Shows or hides the page's own loading, where its layout has one.
     */
    public void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // AuthLoginManager is told of the cancel before super finishes the activity.
        AuthLoginManager.getInstance().cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared in onDestroy, so the flag resets however the page closes: back key, finish after
        // login or the system.
        BaseAuth.pageOpening.set(false);
        super.onDestroy();
    }
}
