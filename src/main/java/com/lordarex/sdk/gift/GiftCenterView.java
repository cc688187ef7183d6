/*
 * Shows a two-tab gift panel inside a user-center dialog. One tab lists gift bags the player can
 * claim, and the other lists bags already claimed, with their redeem codes. initView wires the
 * views and adapters, selects the first tab and starts the first fetch. Each tab click recolors
 * the tabs and refetches that tab's list. The response handler refills the shared list in place,
 * decides which of the two lists or the empty-state text is visible, and notifies the adapter.
 * Claiming a bag posts its id, and on success the bag is removed from the claimable list locally
 * instead of refetching.
 */
package com.lordarex.sdk.gift;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.adapter.GiftAdapter;
import com.lordarex.sdk.adapter.MyGiftAdapter;
import com.lordarex.sdk.model.bean.GiftBag;
import com.lordarex.sdk.model.bean.UserGiftBag;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCenterView extends BaseDialogView implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout backLayout;
    private TextView leftTab, rightTab;
    private View leftLine, rightLine;
    private ListView noListView, edListView;
    private GiftAdapter adapter;
    private MyGiftAdapter myAdapter;
    private TextView noDataView;
    /**
     * Handed to GiftAdapter in initView and afterwards only cleared, filled or trimmed, never
     * reassigned, so the adapter and this class keep working on the same list object.
     */
    private List<GiftBag> gifts = new ArrayList();
    /**
     * Same arrangement for MyGiftAdapter; only getMyGiftData fills this list.
     */
    private List<UserGiftBag> myGifts = new ArrayList();
    private UserCenterDialog navigator;
    private RelativeLayout giftedLayout;
    private RelativeLayout myGiftedLayout;

    /**
     * The activity field that initView reads comes from the superclass, so the layout is built
     * only after super(activity) has run.
     */
    public GiftCenterView(Activity activity, UserCenterDialog userCenterDialog) {
        super(activity);
        navigator = userCenterDialog;
        initView();
    }

    /**
     * Index 0 selects the claimable tab and any other value selects the claimed tab. Only text
     * colors and underline visibility change here; list visibility waits for a fetch. With theme
     * "#FF6600", the active tab gets "#FF6600" and the inactive one "#99FF6600", which
     * Color.parseColor reads as ARGB with alpha 0x99. The split keeps the text after the first
     * "#", so the theme color has to begin with "#".
     */
    private void switchTab(int index) {
        // the inactive tab uses the theme color with a "99" alpha prefix
        if (index == 0) {
            leftTab.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
            rightTab.setTextColor(Color.parseColor("#99" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            rightLine.setVisibility(View.GONE);
            leftLine.setVisibility(View.VISIBLE);
        } else {
            rightTab.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
            leftTab.setTextColor(Color.parseColor("#99" + SdkConfig.getInstance().getThemeColor().split("#")[1]));
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        // Passing this as the root inflates the layout into this view itself, so the findViewById
        // calls below resolve ids inside it; all ids are looked up by name at runtime through
        // ResUtil.
        inflate(activity.getApplicationContext(), ResUtil.getResId("v_gift_center_view", "layout"), this);
        backLayout = this.findViewById(ResUtil.getResId("layBack", "id"));
        backLayout.setVisibility(View.GONE);
        titleView = findViewById(ResUtil.getResId("txtTitle", "id"));
        titleView.setText("礼包中心");
        giftedLayout = findViewById(ResUtil.getResId("layGifted", "id"));
        myGiftedLayout = this.findViewById(ResUtil.getResId("myLayGifted", "id"));
        leftTab = this.findViewById(ResUtil.getResId("txtLeft", "id"));
        rightTab = this.findViewById(ResUtil.getResId("txtRight", "id"));
        leftLine = this.findViewById(ResUtil.getResId("lineLeft", "id"));
        rightLine = this.findViewById(ResUtil.getResId("lineRight", "id"));
        noListView = this.findViewById(ResUtil.getResId("mNoListView", "id"));
        edListView = this.findViewById(ResUtil.getResId("mEdListView", "id"));
        noDataView = this.findViewById(ResUtil.getResId("noData", "id"));
        // The two tab containers, not the text labels, take clicks; onClick tells them apart by
        // id.
        giftedLayout.setOnClickListener(this);
        myGiftedLayout.setOnClickListener(this);
        ResUtil.applyTheme(titleView);
        ResUtil.applyTheme(leftTab);
        ResUtil.applyTheme(rightTab);
        ResUtil.applyTheme(noDataView);
        // Both underlines share the configured line color; switchTab only toggles which one is
        // visible.
        leftLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        rightLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getLineColor()));
        // Both adapters are attached before switchTab and getGiftData run, so the first response
        // notifies an adapter that is already bound. A claim tap in a row arrives here as a bag id
        // and goes to receiveGift.
        adapter = new GiftAdapter(activity, gifts, new GiftAdapter.ReceiveListener() {
            @Override
            public void onReceive(int giftBagId) {
                receiveGift(giftBagId);
            }
        });
        noListView.setAdapter(adapter);
        // This listener overrides no methods.
        myAdapter = new MyGiftAdapter(activity, myGifts, new MyGiftAdapter.Listener() {
        });
        edListView.setAdapter(myAdapter);
        switchTab(0);
        getGiftData();
    }


    /**
     * The progress indicator is shown before the request, and each callback hides it first,
     * including the JSON error path. The id is sent as a decimal string, with the current user's
     * token as the Authorization header.
     */
    private void receiveGift(int giftBagId) {
        EPSDK.getInstance().showProgress();
        Map params = new HashMap();
        params.put("giftBagId", giftBagId + "");
        Map header = new HashMap();
        header.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/giftbag/receiveGiftBag").params(params).headers(header).execute(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                EPSDK.getInstance().hideProgress();
                try {
                    JSONObject object = new JSONObject(result);
                    // A parsed body whose status isn't 200 shows the server's msg text and leaves
                    // the list untouched; a body that isn't JSON, or lacks status or msg, lands in
                    // the catch.
                    if (object.getInt("status") != 200) {
                        ToastUtils.show(object.getString("msg"));
                    } else {
                        ToastUtils.show("领取成功");
                        // Only the first entry with a matching id is removed, then the loop stops,
                        // so removing by index inside the loop skips nothing. With ids [4, 7, 9]
                        // and a claim of 7, index 1 is removed, leaving [4, 9]; had 7 been the
                        // only entry, refreshGiftList would show the empty-state text. No match
                        // leaves list and views unchanged.
                        for (int i = 0; i < gifts.size(); i++) {
                            if (gifts.get(i).getGiftBagId() == giftBagId) {
                                gifts.remove(i);
                                refreshGiftList();
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    ToastUtils.show("领取失败");
                    Logger.error("领取失败");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                EPSDK.getInstance().hideProgress();
                ToastUtils.show("领取失败");
                Logger.error("领取失败:" + e.getMessage());
            }
        });
    }


    /**
     * Visibility for the claimable tab: a non-empty list shows noListView, an empty one shows the
     * noData text, and the claimed list is hidden either way, so only one of the three is visible.
     */
    private void refreshGiftList() {
        if (gifts.size() > 0) {
            noDataView.setVisibility(View.GONE);
            noListView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noListView.setVisibility(View.GONE);
        }
        edListView.setVisibility(View.GONE);
    }

    /**
     * Mirror of refreshGiftList for the claimed tab; noListView is hidden in both branches.
     */
    private void refreshMyGiftList() {
        if (myGifts.size() > 0) {
            noDataView.setVisibility(View.GONE);
            noListView.setVisibility(View.GONE);
            edListView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noListView.setVisibility(View.GONE);
            edListView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike receiveGift, this fetch shows no progress indicator. Each entry must carry giftBagId,
     * giftBagName, giftBagType and giftBagIcon; a missing field throws JSONException and stops the
     * loop.
     */
    private void getGiftData() {
        Map params = new HashMap();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        Map header = new HashMap();
        header.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/giftbag/giftBagList").params(params).headers(header).execute(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        ToastUtils.show(object.getString("msg"));
                    } else {
                        // Cleared before parsing. If a later entry throws JSONException, the list
                        // keeps the entries added so far, and the catch block refreshes for them.
                        gifts.clear();
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GiftBag gift = new GiftBag();
                            int giftBagId = jsonArray.getJSONObject(i).getInt("giftBagId");
                            String giftBagName = jsonArray.getJSONObject(i).getString("giftBagName");
                            String giftBagType = jsonArray.getJSONObject(i).getString("giftBagType");
                            String giftBagIcon = jsonArray.getJSONObject(i).getString("giftBagIcon");
                            gift.setGiftBagId(giftBagId);
                            gift.setGiftBagName(giftBagName);
                            gift.setGiftBagType(giftBagType);
                            gift.setGiftBagIcon(giftBagIcon);
                            gifts.add(gift);
                        }
                        refreshGiftList();
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error("异常:" + e.getMessage());
                    refreshGiftList();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.show("网络异常");
                Logger.error("异常:" + e.getMessage());
            }
        });
    }

    /**
     * Same flow as getGiftData against the claimed list; each entry needs giftBagName, giftBagType
     * and redeemCode, and no bag id is kept.
     */
    private void getMyGiftData() {
        Map params = new HashMap();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
        Map header = new HashMap();
        header.put("Authorization", UserSession.getCurrentUser().getToken());
        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/giftbag/userGiftBagList").params(params).headers(header).execute(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        ToastUtils.show(object.getString("msg"));
                    } else {
                        // As in getGiftData, clearing before parsing means a JSONException partway
                        // through keeps only the earlier entries, and the catch refreshes the
                        // views for those.
                        myGifts.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            UserGiftBag gift = new UserGiftBag();
                            String giftBagName = array.getJSONObject(i).getString("giftBagName");
                            String giftBagType = array.getJSONObject(i).getString("giftBagType");
                            String redeemCode = array.getJSONObject(i).getString("redeemCode");
                            gift.setGiftBagName(giftBagName);
                            gift.setGiftBagType(giftBagType);
                            gift.setRedeemCode(redeemCode);
                            myGifts.add(gift);
                        }
                        refreshMyGiftList();
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Logger.error("异常:" + e.getMessage());
                    refreshMyGiftList();
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.show("网络异常");
                Logger.error("异常:" + e.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResId("layGifted", "id")) {
            switchTab(0);
            getGiftData();
        } else if (v.getId() == ResUtil.getResId("myLayGifted", "id")) {
            switchTab(1);
            getMyGiftData();
        }
    }
}
