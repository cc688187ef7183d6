/*
 * A full-screen dialog that shows agreement pages in a WebView under a navigation bar built in
 * code, with a back button and a centred title taken from the loaded page. Colours, back image and
 * its size come from LoginManager's theme config. onCreate builds the layout and assigns webView,
 * closeView and titleView, so loadUrl, onBackPressed and dismiss rely on the dialog having been
 * created. Back steps through the WebView's history before closing the dialog.
 */
package org.ox.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ox.http.util.DensityUtil;
import org.ox.http.util.ResourceUtil;
import org.ox.http.util.WindowUtil;
import org.ox.base.OxLoginThemeConfig;

/**
 * 登录协议页面
 */
public class LoginWebDialog extends Dialog {
    private WebView webView;
    private TextView titleView;
    private View closeView;

    @Override
    public void dismiss() {
        // The WebView is stopped, emptied and destroyed after the window closes, and webView still
        // refers to the destroyed view afterwards.
        super.dismiss();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Going back within page history first means the dialog closes only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.stopLoading();
            super.onBackPressed();
        }
    }

    public void loadUrl(String url) {
        // webView is assigned in createContentLayout during onCreate, so it is null until the
        // dialog has been created.
        webView.loadUrl(url);
    }

    public LoginWebDialog(Context context, int themeResId) {
        super(context, themeResId);
        // On API 23 and above, the light status bar flag requests dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(flag);
            }
        }
    }

    private ViewGroup createContentLayout(OxLoginThemeConfig theme) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);
        // Children stack vertically: nav bar, a 1 dp divider, then the WebView, which takes the
        // remaining height.
        root.addView(createNavBar(theme));

        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 1)));
        divider.setBackgroundColor(0xfff5f5f5);

        root.addView(divider);

        // Assigned here and read later by onCreate, onBackPressed, loadUrl and dismiss.
        webView = new WebView(getContext());
        root.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private View createBackButton(OxLoginThemeConfig theme) {
        ImageView button = new ImageView(getContext());
        button.setAdjustViewBounds(true);
        button.setScaleType(ImageView.ScaleType.CENTER);
        // A theme size of 0 means "use the default". Example: width 0 and height 30 give 22 dp by
        // 30 px.
        int width = theme.getClausePageBackImgParamsWidth();
        int height = theme.getClausePageBackImgParamsHeight();
        int defaultSize = DensityUtil.dpToPx(getContext(), 22);
        // The button is placed on the left or right edge, with a 16 dp margin on that side.
        boolean isLeft = theme.isClausePageBackImgAlignParentLeft();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width == 0 ? defaultSize : width,
                height == 0 ? defaultSize : height);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (isLeft) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = DensityUtil.dpToPx(getContext(), 16);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = DensityUtil.dpToPx(getContext(), 16);
        }
        button.setLayoutParams(params);

        int backId = theme.getClausePageBackImgResId();
        Drawable drawable = theme.getClausePageBackImgResDrawable();
        // Image priority is a resource id unless it is -1, then a Drawable, then the
        // "umcsdk_return_bg" drawable.
        if (backId != -1) {
            button.setImageResource(backId);
        } else if (drawable != null) {
            button.setImageDrawable(drawable);
        } else {
            int defaultId = new ResourceUtil(getContext()).getDrawableId("umcsdk_return_bg");
            button.setImageResource(defaultId);
        }
        return button;
    }

    private TextView createTitleView(OxLoginThemeConfig theme) {
        TextView view = new TextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setGravity(Gravity.CENTER);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The title is one line, at most 200 dp wide, and cut with an ellipsis at the end.
        view.setMaxLines(1);
        view.setMaxWidth(DensityUtil.dpToPx(getContext(), 200));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(params);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(theme.getClausePageNavTextColor());
        return view;
    }

    private ViewGroup createNavBar(OxLoginThemeConfig theme) {
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A 46 dp bar holds both views; the fields are assigned here for use in onCreate and the
        // chrome client.
        RelativeLayout navBar = new RelativeLayout(getContext());
        navBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 46)));
        closeView = createBackButton(theme);
        navBar.addView(closeView);
        titleView = createTitleView(theme);
        navBar.addView(titleView);
        root.addView(navBar);
        root.setBackgroundColor(theme.getClausePageNavColor());

        // The top padding equals the status bar height, so the bar's colour fills that area and
        // its buttons sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = WindowUtil.getStatusBarHeight(getContext());
            root.setPadding(0, statusBarHeight, 0, 0);
        }
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Without a theme set on LoginManager, a default theme config is used.
            OxLoginThemeConfig theme = LoginManager.getInstance().getThemeConfig();
            getWindow().setFeatureDrawableAlpha(0, 0);
            WindowUtil.initWindow(window);
            WindowUtil.setStatusBarColor(window, theme.getStatusBarColor(), theme.isLightColor());
            WindowUtil.setNavigationBarColor(window, Color.WHITE);
            // The content must be set before the listener below, because closeView is created
            // inside createContentLayout.
            setContentView(createContentLayout(theme));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            // The close button goes through onBackPressed, so it steps back through page history
            // before dismissing.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);           //支持缩放，默认为true。是下面那个的前提。
        settings.setLoadWithOverviewMode(true);  //设置此属性，可任意比例缩放。大视图模式
        settings.setUseWideViewPort(true);       //设置此属性，可任意比例缩放。远景模式
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setJavaScriptEnabled(true);     //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        settings.setSupportMultipleWindows(false);
        // With no cache, pages are always fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Below API 17, three named JavaScript interfaces are removed from the WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true keeps navigation in
                // the dialog while building the back history.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                // Example: the title "404 Not Found" on API 21 swaps the page for about:blank,
                // while the bar keeps showing that title.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        && (title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")
                        || title.contains("找不到网页")
                        || title.contains("网页无法打开"))) {
                    view.loadUrl("about:blank");
                }

            }
        });
    }

    @Override
    protected void onStart() {
        Window window = getWindow();
        if (window != null) {
            // The full-screen size is applied again on each start, in addition to the call in
            // onCreate.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
