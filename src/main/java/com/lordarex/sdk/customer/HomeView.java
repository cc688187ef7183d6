package com.lordarex.sdk.customer;

import android.app.Activity;
import android.view.View;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.util.ResUtil;

/**
 * Customer-service page of the user centre: the four FAQ categories. A tapped category opens
 * CustomerFaqView on the tab of the same id; that page's back bar returns here.
 */
public class HomeView extends BaseDialogView implements View.OnClickListener {

    /** Row ids here, and the ids of the matching tabs in CustomerFaqView. */
    private static final String[] CATEGORY_IDS = {"layRecharge", "layGift", "layRealName", "layLogin"};

    /**
     * Each id is looked up in v_customer_home_view and themed, so all five must exist in that
     * layout.
     */
    private static final String[] TITLE_IDS = {"txtTitle", "txtRechargeTitle", "txtGiftTitle", "txtRealNameTitle", "txtLoginTitle"};

    private UserCenterDialog navigator;

    public HomeView(Activity activity, UserCenterDialog navigator) {
        super(activity);
        this.navigator = navigator;
        initViews();
    }

    private void initViews() {
        inflate(activity.getApplicationContext(), ResUtil.getResId("v_customer_home_view", "layout"), this);
        for (String name : TITLE_IDS) {
            ResUtil.applyTheme(findViewById(ResUtil.getResId(name, "id")));
        }
        for (String name : CATEGORY_IDS) {
            findViewById(ResUtil.getResId(name, "id")).setOnClickListener(this);
        }
        // CustomerFaqView hides its gift tab in the same case.
        if (!SdkConfig.getInstance().isGiftEnabled()) {
            findViewById(ResUtil.getResId("layGift", "id")).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        CustomerFaqView faqView = new CustomerFaqView(activity, navigator);
        navigator.showFragment(faqView);
        // The tapped row's id is looked up in the new page, which works only because row ids equal
        // CustomerFaqView's tab ids. Clicking that tab opens the matching category.
        faqView.findViewById(v.getId()).performClick();
    }
}
