/*
 * Shows a customer-service FAQ screen with four category tabs (recharge, gift, real-name, login),
 * each backed by its own list adapter, and switches between a question list and a single answer.
 * The constructor builds the views and then starts one HTTP request; its success callback fills
 * the tab labels and the four item lists that the adapters share. Tapping a tab recolours the tabs
 * through setBtnStatus and swaps the ListView adapter. Tapping an item records answer mode in
 * currentMode and shows the answer; the back bar uses that mode to return either to the list or to
 * HomeView through the navigator.
 */
package com.lordarex.sdk.customer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.adapter.GiftFaqAdapter;
import com.lordarex.sdk.adapter.LoginFaqAdapter;
import com.lordarex.sdk.adapter.RealNameFaqAdapter;
import com.lordarex.sdk.adapter.RechargeFaqAdapter;
import com.lordarex.sdk.model.faq.GiftFaqItem;
import com.lordarex.sdk.model.faq.LoginFaqItem;
import com.lordarex.sdk.model.faq.RealNameFaqItem;
import com.lordarex.sdk.model.faq.RechargeFaqItem;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFaqView extends BaseDialogView implements View.OnClickListener {
    /**
     * Dialog host used only by the back bar, which asks it to show a new HomeView when the list is
     * already showing.
     */
    private UserCenterDialog navigator;

    /**
     * Tab icons and labels, tinted with the theme colour for the selected tab and the normal
     * colour for the rest by setBtnStatus.
     */
    private ImageView rechargeIcon;
    private ImageView giftIcon;
    private ImageView realNameIcon;
    private ImageView loginIcon;

    private TextView rechargeTitle;
    private TextView giftTitle;
    private TextView loginTitle;
    private TextView realNameTitle;

    /**
     * Looked up in initViews but not read again in this class.
     */
    private View rechargeLine;
    private View giftLine;
    private View loginLine;
    private View realNameLine;

    /**
     * Tab containers; each is registered as a click target, and onClick tells them apart by view
     * id.
     */
    private LinearLayout rechargeLayout;
    private LinearLayout giftLayout;
    private LinearLayout loginLayout;
    private LinearLayout realNameLayout;
    /**
     * Hidden while an answer is shown and shown again on back.
     */
    private LinearLayout titleLayout;
    /**
     * Made visible once the FAQ data parses and hidden again on parse or network failure.
     */
    private LinearLayout allLayout;

    private RelativeLayout titleBar;
    private TextView titleText;
    /**
     * Answer body, rendered from HTML and scrollable.
     */
    private TextView contentText;
    private TextView headerText;

    private ImageView backIcon;
    private ListView listView;

    /**
     * Loading indicator that stays visible until a response arrives with status 200 or the request
     * or its parsing fails.
     */
    private View progressView;

    // 1 while a single FAQ answer is shown, 0 for the list
    private int currentMode;

    /**
     * One adapter per category; each wraps the matching list below, so filling a list and
     * notifying its adapter is enough to refresh that tab.
     */
    private RechargeFaqAdapter rechargeAdapter;
    private GiftFaqAdapter giftAdapter;
    private RealNameFaqAdapter realNameAdapter;
    private LoginFaqAdapter loginAdapter;

    /**
     * Created empty and cleared and refilled in place on each successful response, so the adapters
     * keep pointing at the same list objects.
     */
    private List<RechargeFaqItem> rechargeItems = new ArrayList<>();
    private List<GiftFaqItem> giftItems = new ArrayList<>();
    private List<RealNameFaqItem> realNameItems = new ArrayList<>();
    private List<LoginFaqItem> loginItems = new ArrayList<>();

    /**
     * Builds the views and starts loading at once, so the view shows its loading state as soon as
     * it is constructed.
     */
    public CustomerFaqView(Activity activity, UserCenterDialog navigator) {
        super(activity);
        this.navigator = navigator;
        initViews();
    }

    /**
     * Switches to answer mode; callers set currentMode to 1 first so that back returns to the list
     * instead of leaving the screen.
     */
    private void showContent(String title, String content) {
        titleText.setText(title);
        // The one-argument Html.fromHtml treats the FAQ content as HTML markup, so tags in the
        // server text become formatting.
        contentText.setText(Html.fromHtml(content));
        contentText.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);

        allLayout.setVisibility(View.VISIBLE);
        // Hiding the title layout is undone only by the back branch of onClick.
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout into this view, binds every child by resource name, and wires listeners
     * before the adapters and the request are set up.
     */
    private void initViews() {
        FrameLayout.inflate(activity.getApplicationContext(), ResUtil.getResId("v_customer_view",
                "layout"), this);
        titleBar = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        // Color.parseColor throws IllegalArgumentException if the configured theme colour is not a
        // colour string it accepts, such as "#RRGGBB"; every tint in this class depends on that.
        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("常见问题");
        listView = (ListView) findViewById(ResUtil.getResId("mListView", "id"));
        allLayout = (LinearLayout) findViewById(ResUtil.getResId("layAll", "id"));
        contentText = (TextView) findViewById(ResUtil.getResId("mContent", "id"));
        ResUtil.applyTheme(contentText);
        // Lets a long answer scroll inside the TextView itself rather than in a ScrollView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        rechargeLayout = (LinearLayout) findViewById(ResUtil.getResId("layRecharge", "id"));
        loginLayout = (LinearLayout) findViewById(ResUtil.getResId("layLogin", "id"));
        realNameLayout = (LinearLayout) findViewById(ResUtil.getResId("layRealName", "id"));
        giftLayout = (LinearLayout) findViewById(ResUtil.getResId("layGift", "id"));
        progressView = findViewById(ResUtil.getResId("layProgress", "id"));
        headerText = (TextView) findViewById(ResUtil.getResId("text_view", "id"));
        titleLayout = (LinearLayout) findViewById(ResUtil.getResId("layTitle", "id"));
        ResUtil.applyTheme(headerText);
        rechargeLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        // The back bar shares this click handler with the tabs; onClick matches it by the layBack
        // id.
        titleBar.setOnClickListener(this);
        rechargeIcon = (ImageView) findViewById(ResUtil.getResId("mRechargeImage", "id"));
        giftIcon = (ImageView) findViewById(ResUtil.getResId("mGiftImage", "id"));
        realNameIcon = (ImageView) findViewById(ResUtil.getResId("mRealNameImage", "id"));
        loginIcon = (ImageView) findViewById(ResUtil.getResId("mLoginImage", "id"));

        rechargeTitle = (TextView) findViewById(ResUtil.getResId("txtRechargeTitle", "id"));
        giftTitle = (TextView) findViewById(ResUtil.getResId("txtGiftTitle", "id"));
        realNameTitle = (TextView) findViewById(ResUtil.getResId("txtRealNameTitle", "id"));
        loginTitle = (TextView) findViewById(ResUtil.getResId("txtLoginTitle", "id"));

        rechargeLine = findViewById(ResUtil.getResId("lineRechargeBg", "id"));
        giftLine = findViewById(ResUtil.getResId("lineGiftBg", "id"));
        realNameLine = findViewById(ResUtil.getResId("lineRealNameBg", "id"));
        loginLine = findViewById(ResUtil.getResId("lineLoginBg", "id"));

        // Hides only the gift tab; the gift adapter is still built below and its list is still
        // filled from the response.
        if (!SdkConfig.getInstance().isGiftEnabled()) {
            giftLayout.setVisibility(GONE);
        }



        ResUtil.applyTheme(titleText);

        // All four adapters use the same item callback: enter answer mode and show that item's
        // title and content.
        rechargeAdapter = new RechargeFaqAdapter(activity, rechargeItems, new RechargeFaqAdapter
                .OnRechargeItemClickListener() {
            @Override
            public void onItemClick(RechargeFaqItem item) {
                currentMode = 1;
                showContent(item.getTitle(), item.getContent());
            }
        });
        // Only the recharge adapter is attached at start, matching the setBtnStatus(0) call below
        // that highlights the recharge tab.
        listView.setAdapter(rechargeAdapter);

        giftAdapter = new GiftFaqAdapter(activity, giftItems, new GiftFaqAdapter
                .OnGiftItemClickListener() {
            @Override
            public void onItemClick(GiftFaqItem item) {
                currentMode = 1;
                showContent(item.getTitle(), item.getContent());
            }
        });


        realNameAdapter = new RealNameFaqAdapter(activity, realNameItems, new RealNameFaqAdapter
                .OnRealNameItemClickListener() {
            @Override
            public void onItemClick(RealNameFaqItem item) {
                currentMode = 1;
                showContent(item.getTitle(), item.getContent());
            }
        });


        loginAdapter = new LoginFaqAdapter(activity, loginItems, new LoginFaqAdapter
                .OnLoginItemClickListener() {
            @Override
            public void onItemClick(LoginFaqItem item) {
                currentMode = 1;
                showContent(item.getTitle(), item.getContent());
            }
        });

        // Index 0 is the recharge tab; see setBtnStatus for the index-to-tab mapping.
        setBtnStatus(0);

        // Runs last because the response callback writes into the adapters and lists created
        // above.
        getCustomerData();
    }

    /**
     * Fetches grouped FAQ data with the session token and, on a 200 status in the body, fills the
     * four tab labels and the four item lists.
     */
    private void getCustomerData() {
        Map<String, String> headers = new HashMap<>();
        // The current user's token is sent as the Authorization header value as it stands, with no
        // scheme prefix added here.
        headers.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/customerservice/faqList").headers
                (headers).execute(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    int status = root.getInt("status");
                    // This status is a field of the JSON body, separate from the HTTP result; on
                    // any other value the message is toasted and the loading view is left showing.
                    if (status != 200) {
                        ToastUtils.show(root.getString("msg"));
                        return;
                    }
                    progressView.setVisibility(GONE);
                    allLayout.setVisibility(View.VISIBLE);
                    JSONObject data = root.getJSONObject("data");
                    JSONObject groupFaq = data.getJSONObject("groupFaq");
                    // groupFaq holds one display label per category; the same four keys index the
                    // item arrays in groupFaqList below.
                    String rechargeStr = groupFaq.getString("rechargeIssue");
                    String giftStr = groupFaq.getString("giftBagIssue");
                    String realNameStr = groupFaq.getString("realNameIssue");
                    String loginStr = groupFaq.getString("loginIssue");

                    rechargeTitle.setText(rechargeStr);
                    giftTitle.setText(giftStr);
                    realNameTitle.setText(realNameStr);
                    loginTitle.setText(loginStr);

                    JSONObject groupFaqList = data.getJSONObject("groupFaqList");
                    // Clearing first keeps a repeated response from duplicating items; if a later
                    // key is missing, the JSONException leaves lists filled up to that point.
                    rechargeItems.clear();
                    JSONArray array = groupFaqList.getJSONArray("rechargeIssue");
                    for (int i = 0; i < array.length(); i++) {
                        // Every field is required: a missing key or a value of the wrong type
                        // throws JSONException and jumps to the catch block, ending the parse.
                        int id = array.getJSONObject(i).getInt("id");
                        String faqTitle = array.getJSONObject(i).getString("faqTitle");
                        String faqType = array.getJSONObject(i).getString("faqType");
                        String faqContent = array.getJSONObject(i).getString("faqContent");
                        String publishTime = array.getJSONObject(i).getString("publishTime");
                        RechargeFaqItem item = new RechargeFaqItem();
                        item.setId(id);
                        item.setTitle(faqTitle);
                        item.setContent(faqContent);
                        item.setType(faqType);
                        item.setPublishTime(publishTime);
                        rechargeItems.add(item);
                    }
                    // Only the recharge adapter is notified here; the other three are notified
                    // when their tab is chosen, at the end of onClick.
                    rechargeAdapter.notifyDataSetChanged();


                    giftItems.clear();
                    JSONArray giftArray = groupFaqList.getJSONArray("giftBagIssue");
                    for (int i = 0; i < giftArray.length(); i++) {
                        int id = giftArray.getJSONObject(i).getInt("id");
                        String faqTitle = giftArray.getJSONObject(i).getString("faqTitle");
                        String faqType = giftArray.getJSONObject(i).getString("faqType");
                        String faqContent = giftArray.getJSONObject(i).getString("faqContent");
                        String publishTime = giftArray.getJSONObject(i).getString("publishTime");
                        GiftFaqItem item = new GiftFaqItem();
                        item.setId(id);
                        item.setTitle(faqTitle);
                        item.setContent(faqContent);
                        item.setType(faqType);
                        item.setPublishTime(publishTime);
                        giftItems.add(item);
                    }

                    realNameItems.clear();
                    JSONArray realNameArray = groupFaqList.getJSONArray("realNameIssue");
                    for (int i = 0; i < realNameArray.length(); i++) {
                        int id = realNameArray.getJSONObject(i).getInt("id");
                        String faqTitle = realNameArray.getJSONObject(i).getString("faqTitle");
                        String faqType = realNameArray.getJSONObject(i).getString("faqType");
                        String faqContent = realNameArray.getJSONObject(i).getString("faqContent");
                        String publishTime = realNameArray.getJSONObject(i).getString("publishTime");
                        RealNameFaqItem item = new RealNameFaqItem();
                        item.setId(id);
                        item.setTitle(faqTitle);
                        item.setContent(faqContent);
                        item.setType(faqType);
                        item.setPublishTime(publishTime);
                        realNameItems.add(item);
                    }

                    loginItems.clear();
                    JSONArray loginArray = groupFaqList.getJSONArray("loginIssue");
                    for (int i = 0; i < loginArray.length(); i++) {
                        int id = loginArray.getJSONObject(i).getInt("id");
                        String faqTitle = loginArray.getJSONObject(i).getString("faqTitle");
                        String faqType = loginArray.getJSONObject(i).getString("faqType");
                        String faqContent = loginArray.getJSONObject(i).getString("faqContent");
                        String publishTime = loginArray.getJSONObject(i).getString("publishTime");
                        LoginFaqItem item = new LoginFaqItem();
                        item.setId(id);
                        item.setTitle(faqTitle);
                        item.setContent(faqContent);
                        item.setType(faqType);
                        item.setPublishTime(publishTime);
                        loginItems.add(item);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressView.setVisibility(GONE);
                    allLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onFailure(Throwable tr) {
                progressView.setVisibility(GONE);
                allLayout.setVisibility(GONE);
                ToastUtils.show("网络异常");
            }
        });


    }

    /**
     * Tints one tab with the theme colour and the others with the normal colour: 0 recharge, 1
     * login, 2 real-name, 3 gift, matching onClick. Any other index returns without changing
     * anything.
     */
    private void setBtnStatus(int index) {
        // Index 0 sets recharge and gift here, then falls through to the shared tail below for
        // real-name and login.
        if (index == 0) {
            rechargeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            rechargeTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

            giftIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            giftTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

        } else if (index == 1) {
            rechargeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            rechargeTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            giftIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            giftTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            realNameIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            realNameTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            loginIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            loginTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
            return;

        } else if (index == 2) {
            rechargeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            rechargeTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            giftIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            giftTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            realNameIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            realNameTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));

            loginIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            loginTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));
            return;

        } else if (index == 3) {
            rechargeIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
            rechargeTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

            giftIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
            giftTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        } else {
            // Unknown indices return early so the shared tail does not dim two tabs while leaving
            // the others unchanged.
            return;
        }

        // Reached only for indices 0 and 3.
        realNameIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
        realNameTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));

        loginIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getNormalColor()), PorterDuff.Mode.SRC_IN);
        loginTitle.setTextColor(Color.parseColor(SdkConfig.getInstance().getNormalColor()));
    }

    /**
     * Handles tab switches and the back bar; the adapter chosen by a tab is notified after the
     * switch, and the back and unknown cases return before that step.
     */
    @Override
    public void onClick(View view) {
        // Stays null only on the return paths, so the notify call at the end always has an
        // adapter.
        BaseAdapter adapter = null;
        if (view.getId() == ResUtil.getResId("layRecharge", "id")) {
            setBtnStatus(0);
            // Swapping the adapter replaces the list contents; it does not reset currentMode or
            // the answer view.
            listView.setAdapter(rechargeAdapter);
            adapter = rechargeAdapter;
        } else if (view.getId() == ResUtil.getResId("layLogin", "id")) {
            setBtnStatus(1);
            listView.setAdapter(loginAdapter);
            adapter = loginAdapter;
        } else if (view.getId() == ResUtil.getResId("layRealName", "id")) {
            setBtnStatus(2);
            listView.setAdapter(realNameAdapter);
            adapter = realNameAdapter;
        } else if (view.getId() == ResUtil.getResId("layGift", "id")) {
            setBtnStatus(3);
            listView.setAdapter(giftAdapter);
            adapter = giftAdapter;
        } else if (view.getId() == ResUtil.getResId("layBack", "id")) {
            // In answer mode, back restores the list state that showContent changed, then returns
            // to mode 0 without leaving the screen.
            if (currentMode == 1) {
                titleText.setText("常见问题");
                allLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                contentText.setVisibility(GONE);
                currentMode = 0;
                return;
            }
            // In list mode, back replaces this screen with a new HomeView through the dialog host.
            if (currentMode == 0) {
                navigator.showFragment(new HomeView(activity, navigator));
            }
            return;
        } else {
            return;
        }
        // Refreshes the adapter just attached, picking up items added by the response even though
        // only the recharge adapter was notified there.
        adapter.notifyDataSetChanged();
    }
}
