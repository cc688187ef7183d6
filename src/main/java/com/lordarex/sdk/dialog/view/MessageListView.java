/*
 * Shows the signed-in player's message list inside the user-center dialog and remembers which
 * messages have been read. Construction inflates the layout, wires the adapter and fetches the
 * list straight away. The HTTP callback rebuilds the shared messages list and merges in read flags
 * kept in preferences under "msgData". Tapping an item marks it read, writes the whole list back
 * to that preference, and then asks the navigator to show a MsgNoticeView for it. The back row
 * swaps in a UserCenterView through the same navigator.
 */
package com.lordarex.sdk.dialog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lordarex.sdk.adapter.MessageAdapter;
import com.lordarex.sdk.model.bean.MessageItem;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.PrefsUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;
import com.lordarex.sdk.util.crypto.SignUtils;

public class MessageListView extends BaseDialogView implements View.OnClickListener {

    private Activity hostActivity;
    private RelativeLayout backLayout;
    private ImageView backIcon;//返回按钮图标
    private TextView titleText;//消息Title
    private MessageAdapter adapter;
    private ListView listView;
    private UserCenterDialog navigator;
    /**
     * The HTTP callback clears and refills this list in place and never reassigns it, and the
     * adapter was built from this same reference.
     */
    private List<MessageItem> messages = new ArrayList<>();
    private TextView emptyText;

    public MessageListView(Activity activity, UserCenterDialog navigator) {
        super(activity);
        this.hostActivity = activity;
        this.navigator = navigator;
        initViews();
    }


    private void initViews() {
        // Inflating with this view as the parent attaches the layout's views here, which is why
        // the findViewById calls below can resolve them.
        FrameLayout.inflate(hostActivity.getApplicationContext(), ResUtil.getResId("v_msg_list_view", "layout"), this);
        listView = (ListView) findViewById(ResUtil.getResId("mListView", "id"));
        backIcon = (ImageView) findViewById(ResUtil.getResId("back_iv", "id"));
        backLayout = (RelativeLayout) findViewById(ResUtil.getResId("layBack", "id"));
        emptyText = (TextView) findViewById(ResUtil.getResId("txtNodata", "id"));
        titleText = (TextView) findViewById(ResUtil.getResId("txtTitle", "id"));
        titleText.setText("消息");

        ResUtil.applyTheme(titleText);
        ResUtil.applyTheme(emptyText);

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // configured text colour must hold a valid colour string.
        backIcon.setColorFilter(Color.parseColor(SdkConfig.getInstance().getTextColor()), PorterDuff.Mode.SRC_IN);
        backLayout.setOnClickListener(this);

        adapter = new MessageAdapter(hostActivity, messages, new MessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MessageItem messageItem) {
                //点击后，替换缓存数据的isRead字段跳转到消息详情
                JSONArray jsonArr = new JSONArray(messages);
                // Marks every entry whose id equals the tapped item's as read. In the same pass it
                // replaces slot i of jsonArr with an object of five fields; popUpClose is not
                // stored, so it comes only from the server on the next load.
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getId() == messageItem.getId()) {
                        messages.get(i).setRead(true);
                    }

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("popUpPosition", messages.get(i).getPopUpPosition());
                        obj.put("messageTitle", messages.get(i).getMessageTitle());
                        obj.put("id", messages.get(i).getId());
                        obj.put("messageContent", messages.get(i).getMessageContent());
                        obj.put("isRead", messages.get(i).isRead());
                        // put(i, obj) overwrites the element the array was first built with at
                        // that index, which keeps the cache in the same order as messages.
                        jsonArr.put(i, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Saved before navigating so that a later getMessageNoticeList can look up the
                // isRead flag by id; the whole list is written, not just the tapped entry.
                PrefsUtil.put(hostActivity, "msgData", jsonArr.toString());
                navigator.showFragment(new MsgNoticeView(hostActivity, navigator, messageItem));
            }
        });
        listView.setAdapter(adapter);

        //接口请求消息列表
        getMessageNoticeList();
    }


    /**
     * Builds a signed request from the game id and timestamp and sends the player's token as
     * Authorization. On status 200 it rebuilds messages from the response's data array; any other
     * status shows the server's msg text as a toast.
     */
    private void getMessageNoticeList() {

        Map<String, String> headers = new HashMap<>();
        UserInfo user = UserSession.getCurrentUser();
        // Requires a current user from UserSession when the view is created, because its token is
        // read here unconditionally.
        headers.put("Authorization", user.getToken());

        // entryParam holds only gameAppId and timeStamp, and its JSON string is what
        // SignUtils.sign receives; mobileUserId is added to the request but not to the signed
        // text.
        JSONObject entryParam = new JSONObject();
        try {
            entryParam.put("gameAppId", SdkConfig.getInstance().getGameAppId()); // 游戏id
            entryParam.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map params = new HashMap<>();
        params.put("gameAppId", SdkConfig.getInstance().getGameAppId()); // 游戏id
        params.put("sign", SignUtils.sign(entryParam.toString()));
        params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
        // mobileUserId is sent only when the config reports a logged-in state.
        if (SdkConfig.getInstance().isLoggedIn()) {
            params.put("mobileUserId", user.getUserId());
        }

        String postUrl = SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdklogin/messageNoticeList";
        HttpRequest.create()
                .url(postUrl)
                .params(params)
                .headers(headers)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            if (dataJson.getInt("status") == 200) {
                                JSONArray jsonArr = dataJson.getJSONArray("data");
                                messages.clear();//避免清空数据显示重复的
                                // String concatenation turns whatever PrefsUtil returns into a
                                // String. An empty result means no item has been tapped yet, so
                                // the first branch builds items without touching read state.
                                String msgData = "" + PrefsUtil.get(hostActivity, "msgData", "");
                                if (TextUtils.isEmpty(msgData)) {
                                    Logger.debug("jsonArr空回");
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        // Each getter throws JSONException when its key is missing
                                        // or has the wrong type. That jumps to the catch below and
                                        // leaves messages holding only the items added before that
                                        // entry.
                                        String popUpPosition = jsonArr.getJSONObject(i).getString("popUpPosition");
                                        boolean popUpClose = jsonArr.getJSONObject(i).getBoolean("popUpClose");
                                        String messageTitle = jsonArr.getJSONObject(i).getString("messageTitle");
                                        int id = jsonArr.getJSONObject(i).getInt("id");
                                        String messageContent = jsonArr.getJSONObject(i).getString("messageContent");


                                        MessageItem item = new MessageItem();
                                        item.setId(id);
                                        item.setMessageContent(messageContent);
                                        item.setMessageTitle(messageTitle);
                                        item.setPopUpClose(popUpClose);
                                        item.setPopUpPosition(popUpPosition);

                                        messages.add(item);
                                    }

                                } else {
                                    // Cached read flags are merged by id. For example, with server
                                    // ids 3 and 5 and a cache holding {id:3,isRead:true}, item 3
                                    // is set read and item 5 keeps the read state a new
                                    // MessageItem starts with.
                                    JSONArray cachedArr = new JSONArray(msgData);
                                    Logger.debug("jsonArr不为空回来后缓存:" + cachedArr.toString());
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        String popUpPosition = jsonArr.getJSONObject(i).getString("popUpPosition");
                                        boolean popUpClose = jsonArr.getJSONObject(i).getBoolean("popUpClose");
                                        String messageTitle = jsonArr.getJSONObject(i).getString("messageTitle");
                                        int id = jsonArr.getJSONObject(i).getInt("id");
                                        String messageContent = jsonArr.getJSONObject(i).getString("messageContent");


                                        MessageItem item = new MessageItem();
                                        item.setId(id);
                                        item.setMessageContent(messageContent);
                                        item.setMessageTitle(messageTitle);
                                        item.setPopUpClose(popUpClose);
                                        item.setPopUpPosition(popUpPosition);


                                        // This is a linear scan for each item, so the merge costs
                                        // server count times cache count comparisons; break stops
                                        // at the first cache entry with a matching id.
                                        for (int j = 0; j < cachedArr.length(); j++) {

                                            if (id == cachedArr.getJSONObject(j).getInt("id")) {
                                                item.setRead(cachedArr.getJSONObject(j).getBoolean("isRead"));
                                                break;
                                            }
                                        }

                                        messages.add(item);
                                    }
                                }

                                // Called once the list is rebuilt; a parse error is caught
                                // below, which notifies for the entries added so far.
                                adapter.notifyDataSetChanged();


                            } else {
                                ToastUtils.show(dataJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.debug("异常：" + e.getMessage());
                            adapter.notifyDataSetChanged();
                            ToastUtils.show("json异常");

                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure leaves messages and the adapter untouched, so whatever
                        // was shown before stays on screen.
                        ToastUtils.show("网络异常");
                    }

                });
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime through ResUtil, so this matches the id
        // looked up for the back row in initViews.
        if (v.getId() == ResUtil.getResId("layBack", "id")) {
            navigator.showFragment(new UserCenterView(hostActivity, navigator));
        }
    }
}
