/*
 * Shows a tabbed user-center dialog with up to five tabs (account, gift, recharge, customer,
 * order) above one content container that holds a single page at a time. onCreate inflates the
 * layout, hides the floating ball, and docks the window: a left side panel in landscape, a bottom
 * sheet in portrait. It then wires the tab clicks, tints the tabs and shows the account page. Each
 * tab click lazily builds and caches its page, swaps it into the container through showFragment,
 * and then recolours the tabs through selectTab. Tapping the outer layAll area dismisses the
 * dialog, and dismiss restores the floating ball.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.customer.HomeView;
import com.lordarex.sdk.module.floating.FloatingBall;
import com.lordarex.sdk.gift.GiftCenterView;
import com.lordarex.sdk.wallet.WalletView;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

public class UserCenterDialog extends TrackedDialog implements View.OnClickListener {
    private LinearLayout insideLayout;
    private LinearLayout accountLayout, giftLayout, rechargeLayout, customerLayout, orderLayout;
    private RelativeLayout   allLayout;
    private FrameLayout fragmentContainer;
    private ImageView accountIcon, giftIcon, rechargeIcon, customerIcon, orderIcon;
    private TextView accountText, giftText, rechargeText, customerText, orderText;

    private View centerLine;

    /**
     * Page views are built on the first tap of their tab and kept here for the dialog's lifetime,
     * so returning to a tab reuses the same view instance rather than constructing a new one.
     */
    private UserCenterView accountPage;
    private GiftCenterView giftPage;
    private WalletView rechargePage;
    private HomeView customerPage;
    private RechargeHistoryView orderPage;
    /**
     * Kept separately because every page is built with the hosting activity, and onCreate uses it
     * to test orientation.
     */
    private Activity activity;

    public UserCenterDialog(@NonNull Activity context) {
        // The dialog style is resolved by resource name at runtime, like every id and layout in
        // this class, rather than through generated R constants.
        super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = context;
    }

    /**
     * Paints the tapped tab in the full theme colour and every other tab in the same colour at
     * about 30% opacity. An id that matches no branch changes nothing. The dim colour prefixes
     * alpha 4D to the hex digits after '#'. For example, a theme of "#FF6600" splits into "" and
     * "FF6600", giving "#4DFF6600", whose alpha is 0x4D = 77/255 ≈ 30%. This requires the theme
     * colour to be "#RRGGBB". Without a '#', index 1 does not exist and an
     * ArrayIndexOutOfBoundsException is thrown. An 8-digit "#AARRGGBB" becomes ten digits, and
     * Color.parseColor then throws IllegalArgumentException.
     */
    private void selectTab(View v) {
        if (v.getId() == ResUtil.getResId("layAccount", "id")) {
            accountIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            accountText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

            // The gift tab is recoloured only when gifts are enabled, because onCreate hides the
            // gift layout otherwise.
            if (SdkConfig.getInstance().isGiftEnabled()) {
                giftIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
                giftText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            }

            rechargeIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            rechargeText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            orderIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            orderText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            customerIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            customerText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        } else if (v.getId() == ResUtil.getResId("layGift", "id")) {
            accountIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            accountText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));

            if (SdkConfig.getInstance().isGiftEnabled()) {
                giftIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
                giftText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
            }

            rechargeIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            rechargeText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            orderIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            orderText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            customerIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            customerText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        } else if (v.getId() == ResUtil.getResId("layOrder", "id")) {
            accountIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            accountText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));

            if (SdkConfig.getInstance().isGiftEnabled()) {
                giftIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
                giftText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            }

            rechargeIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            rechargeText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            orderIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            orderText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
            customerIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            customerText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        } else if (v.getId() == ResUtil.getResId("layRecharge", "id")) {
            // In this branch the selected tab is painted first and the others afterwards. The
            // order does not matter, since each view is set exactly once.
            rechargeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            rechargeText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

            if (SdkConfig.getInstance().isGiftEnabled()) {
                giftIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
                giftText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            }

            accountIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            accountText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            orderIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            orderText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            customerIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            customerText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        } else if (v.getId() == ResUtil.getResId("layCustomer", "id")) {
            customerIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            customerText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

            if (SdkConfig.getInstance().isGiftEnabled()) {
                giftIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
                giftText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            }

            accountIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            accountText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            orderIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            orderText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            rechargeIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
            rechargeText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        }
    }

    /**
     * Replaces whatever page is showing with the given one, and a null view leaves the current
     * page in place. The container is cleared before the add, which matters because pages are
     * cached and re-shown. A View can have only one parent, so adding a page that is still
     * attached would throw IllegalStateException, and clearing first keeps the container at
     * exactly one child.
     */
    public void showFragment(BaseDialogView view) {
        if (view == null) {
            return;
        }

        fragmentContainer.removeAllViews();
        fragmentContainer.addView(view);
    }

    @Override
    public void dismiss() {
        // Brings the floating ball back that onCreate hid, unless the user logged out or
        // switched the ball off.
        super.dismiss();
        Logger.info("销毁UserCenterDialog");
        // FloatingBall.getInstance() can return null, so it is checked before the login and switch
        // conditions are read.
        if (FloatingBall.getInstance() != null && SdkConfig.getInstance().isLoggedIn() && !SdkConfig.getInstance().isSwitchChecked()) {
            FloatingBall.getInstance().show();//显示小球
        }
    }

    /**
     * Dispatches by comparing the clicked view's id against ids looked up by name. The five tab
     * ids map to their cached page views, each created on first use with the activity and this
     * dialog. The layAll id closes the dialog without touching the tabs, and any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        BaseDialogView fragment = null;

        if (v.getId() == ResUtil.getResId("layAccount", "id")) {
            if (accountPage == null) {
                accountPage = new UserCenterView(activity, this);
            }
            fragment = accountPage;
        } else if (v.getId() == ResUtil.getResId("layAll", "id")) {
            // Returns straight after dismissing so that neither showFragment nor selectTab runs on
            // a closing dialog.
            dismiss();
            return;
        } else if (v.getId() == ResUtil.getResId("layGift", "id")) {
            if (giftPage == null) {
                giftPage = new GiftCenterView(activity, this);
            }
            fragment = giftPage;
        } else if (v.getId() == ResUtil.getResId("layOrder", "id")) {
            if (orderPage == null) {
                orderPage = new RechargeHistoryView(activity, this);
            }
            fragment = orderPage;
        } else if (v.getId() == ResUtil.getResId("layRecharge", "id")) {
            if (rechargePage == null) {
                rechargePage = new WalletView(activity, this);
            }
            fragment = rechargePage;
        } else if (v.getId() == ResUtil.getResId("layCustomer", "id")) {
            if (customerPage == null) {
                customerPage = new HomeView(activity, this);
            }
            fragment = customerPage;
        } else {
            return;
        }

        // The page is swapped in before the tabs are recoloured. Both steps run only for the five
        // tab ids, because every other path has already returned.
        showFragment(fragment);
        selectTab(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below, or those lookups would
        // return null.
        setContentView(ResUtil.getResId("v_float_content_view", "layout"));
        // The ball is hidden for as long as the dialog is open, and dismiss decides whether to
        // show it again.
        if (FloatingBall.getInstance() != null) {
            FloatingBall.getInstance().hide();//隐藏小球
        }
        insideLayout = findViewById(ResUtil.getResId("layInSide2", "id"));

        accountText = findViewById(ResUtil.getResId("txtAccount", "id"));
        accountIcon = findViewById(ResUtil.getResId("imgAccount", "id"));
        giftLayout = findViewById(ResUtil.getResId("layGift", "id"));
        giftIcon = findViewById(ResUtil.getResId("imgGift", "id"));
        giftText = findViewById(ResUtil.getResId("txtGift", "id"));
        centerLine = findViewById(ResUtil.getResId("centerLine", "id"));

        rechargeLayout = findViewById(ResUtil.getResId("layRecharge", "id"));
        customerLayout = findViewById(ResUtil.getResId("layCustomer", "id"));

        rechargeIcon = findViewById(ResUtil.getResId("imgRecharge", "id"));
        customerIcon = findViewById(ResUtil.getResId("imgCustomer", "id"));
        rechargeText = findViewById(ResUtil.getResId("txtRecharge", "id"));
        customerText = findViewById(ResUtil.getResId("txtCustomer", "id"));
        orderLayout = findViewById(ResUtil.getResId("layOrder", "id"));
        orderIcon = findViewById(ResUtil.getResId("imgOrder", "id"));
        orderText = findViewById(ResUtil.getResId("txtOrder", "id"));

        Window window = getWindow();
        // Requests a fullscreen window so the panel can use the whole screen height that is read
        // below.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams params;
        // Landscape docks the panel to the left edge, so only the top-right and bottom-right
        // corners are rounded by the qb_px_10 radius. The width comes from the qb_px_400
        // dimension, and the height is the full screen height.
        if (ResUtil.isLandscape(activity)) {
            float radius = ResUtil.getDimension(ResUtil.getResId("qb_px_10", "dimen"));
            float[] outerR = new float[]{0, 0, radius, radius, radius, radius, 0, 0};// 每两个值为一个角的半径：左上、右上、右下、左下
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(outerR);
            // The background colour string from the config goes through Color.parseColor, so it
            // must be a valid colour string such as "#RRGGBB", or parsing throws.
            gd.setColor(Color.parseColor(SdkConfig.getInstance().getBackgroundColor()));
            insideLayout.setBackground(gd);

            window.setGravity(Gravity.LEFT);
            window.setWindowAnimations(ResUtil.getResId("v_left_dialog", "style"));
            params = window.getAttributes();
            params.width = (int) ResUtil.getDimension(ResUtil.getResId("qb_px_400", "dimen"));
            params.height = ResUtil.getScreenHeight();
        } else {
            // Portrait docks the panel to the bottom as a full-width sheet, so only the two top
            // corners are rounded and the height wraps the content.
            float radius = ResUtil.getDimension(ResUtil.getResId("qb_px_10", "dimen"));
            float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};// 每两个值为一个角的半径：左上、右上、右下、左下
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(outerR);
            gd.setColor(Color.parseColor(SdkConfig.getInstance().getBackgroundColor()));
            insideLayout.setBackground(gd);

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(ResUtil.getResId("v_bottom_dialog", "style"));
            params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }


        // The attributes object was edited in place, and setAttributes must be called for the new
        // gravity and size to take effect on the window.
        window.setAttributes(params);

        // These three lookups come after the window setup, but they only need the content view set
        // earlier.
        accountLayout = findViewById(ResUtil.getResId("layAccount", "id"));
        allLayout = findViewById(ResUtil.getResId("layAll", "id"));
        fragmentContainer = findViewById(ResUtil.getResId("float_fragment", "id"));

        accountLayout.setOnClickListener(this);
        // The outer layAll area shares the same click handler as the tabs, and onClick treats a
        // tap there as a request to close.
        allLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        // The divider colour also comes from the config and has the same parse requirement as the
        // theme and background colours.
        centerLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        // 拦截内容区域的点击，避免触发外层的关闭
        insideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The initial tint marks the account tab as selected because the account page is the one
        // shown at the end of onCreate. This mirrors what selectTab does for layAccount, except
        // that the gift tab is tinted here even when gifts are disabled.
        accountIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
        accountText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        giftIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
        giftText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        rechargeIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
        rechargeText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        customerIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
        customerText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
        orderIcon.setColorFilter(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]), PorterDuff.Mode.SRC_IN);
        orderText.setTextColor(Color.parseColor("#4D" + SdkConfig.getInstance().getThemeColor().split("#")[1]));

        // With gifts disabled the gift tab is removed from the layout entirely, with GONE rather
        // than INVISIBLE, so the remaining tabs take up its space.
        if (!SdkConfig.getInstance().isGiftEnabled()) {
            giftLayout.setVisibility(View.GONE);
        }

        // The account page is reused if a tap has already created it, so only one account page
        // exists per dialog. It then becomes the first child of the container.
        if (accountPage == null) {
            accountPage = new UserCenterView(activity, this);
        }
        showFragment(accountPage);
    }
}
