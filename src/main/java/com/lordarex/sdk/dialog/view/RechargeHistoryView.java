/*
 * Lists the user's recharge orders, fetched from the server as soon as the view is built. initView
 * wires the ListView to an OrderAdapter over the orders list and then calls loadOrders with the
 * session token. loadOrders refills that same list from the JSON data array and switches between
 * the list and the empty-state text. The back area is hidden but still has a listener that returns
 * to UserCenterView.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.adapter.OrderAdapter;
import com.lordarex.sdk.bean.model.OrderItem;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeHistoryView extends BaseDialogView {
    private UserCenterDialog navigator;
    /**
     * This is the list handed to OrderAdapter in initView; loadOrders edits it in place and then
     * calls notifyDataSetChanged.
     */
    private List<OrderItem> orders = new ArrayList<>();
    private OrderAdapter orderAdapter;

    private RelativeLayout backLayout;
    private ListView orderListView;
    private TextView emptyText;
    private TextView titleText;
    private ImageView backIcon;

    public RechargeHistoryView(Activity activity, UserCenterDialog navigator) {
        super(activity);
        this.navigator = navigator;

        initView();
    }

    /**
     * Sends gameAppId with the token in the Authorization header, and dismisses the loading dialog
     * in both callbacks before doing anything else.
     */
    private void loadOrders(final String token) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId());

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", token);

        HttpRequest.create().url(SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/getUserOrderList")
                .params(params)
                .headers(header)
                .execute(new HttpCallback() {
            @Override
            public void onSuccess(final String body) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("status");
                    // status is a field in the JSON body; for any value other than 200 the list is
                    // left untouched and msg is toasted.
                    if (status == 200) {
                        // The list is cleared before filling so that a reload does not duplicate
                        // orders.
                        orders.clear();
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            OrderItem item = new OrderItem();
                            item.setOrderId(object.getString("orderId"));
                            item.setProductName(object.getString("productName"));
                            item.setPayType(object.getString("payType"));
                            item.setCreateTime(object.getString("createTime"));
                            // orderPrice must be an integer in the JSON; getInt throws on a
                            // missing field and sends control to the catch.
                            item.setOrderPrice(ResUtil.formatPrice(object.getInt("orderPrice")));
                            item.setOrderStatus(object.getString("orderStatus"));
                            orders.add(item);
                        }
                        // An empty data array hides the list and shows the no-data text. Because
                        // the adapter is not notified in that branch, the list view keeps whatever
                        // rows it last drew.
                        if (orders.size() > 0) {
                            emptyText.setVisibility(GONE);
                            orderListView.setVisibility(VISIBLE);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            emptyText.setVisibility(VISIBLE);
                            orderListView.setVisibility(GONE);
                        }
                    } else {
                        String reason = json.optString("msg");
                        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warn("getMyOrders:" + e.getMessage());
                    orderAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Throwable error) {
                dismissDialog();
                Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The adapter must be set before loadOrders runs, because loadOrders notifies it.
     */
    private void initView() {
        inflate(activity.getApplicationContext(), ResUtil.getResId("v_recharge_history_view", "layout"), this);
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        // Hidden at start, so the back listener below only fires if something makes the area
        // visible again.
        backLayout.setVisibility(GONE);
        orderListView = (ListView) findViewById(ResUtil.getResId("hisListView", "id"));
        emptyText = (TextView) findViewById(ResUtil.getResId("txtNodata", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        orderAdapter = new OrderAdapter(activity, orders);
        orderListView.setAdapter(orderAdapter);

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.showFragment(new UserCenterView(activity, navigator));
            }
        });

        // The request starts during construction, before the title is set and themed; a null
        // current user throws here.
        loadOrders(UserSession.getCurrentUser().getToken());
        titleText.setText("订单明细");

        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(emptyText);

        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), android.graphics.PorterDuff.Mode.SRC_IN);
    }
}
