/*
 * Runs the pay flow for an XPayOrder. A user who is not logged in is sent to login and gets a
 * pay-fail callback. When real-name checking is off, the payment-method dialog opens at once.
 * Otherwise an anti-addiction query runs behind a progress indicator, and its JSON reply either
 * opens the dialog or shows a tips dialog. When the user picks a method, ApiManager creates the
 * order with that pay type.
 */
package com.lordarex.sdk.pay.dialog;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.realname.AntiAddictionCallback;
import com.lordarex.sdk.realname.AntiAddictionQuery;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.util.PriceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	
	private static PayManager instance;

	/**
	 * Created on first call and reused afterwards.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}
	
	private void showPayDialog(final XPayOrder order) {
    	PaymentMethodDialog payDialog = new PaymentMethodDialog(EPSDK.getInstance().getActivity(), new PaymentMethodDialog.OnPayTypeListener() {
    		@Override
    		public void onPayTypeSelected(String payType) {
    			ApiManager.getInstance().createOrder(order, "1", payType);
			}
		});
    	// show() comes before setPrice because the dialog binds its price view in onCreate, which
    	// runs on the first show; setting the price first would hit an unbound view.
    	payDialog.show();
    	payDialog.setPrice(PriceUtil.divide(order.getOrderPrice()+"", "100"));
    }
	
	private void handleOrderResult(XPayOrder order, String result) {
    	try {
			JSONObject obj = new JSONObject(result);
			int status = obj.getInt("status");
			// Status 200 lets the payment go ahead. Any other status shows the reply's msg, and
			// the flow ends as a failure once the user closes that dialog.
			if (status == 200) {
                showPayDialog(order);
                return;
			}
			String msg = obj.getString("msg");
			showTips(msg);
		} catch (JSONException e) {
			e.printStackTrace();
            // A reply that cannot be parsed, or lacks status or msg, does not block payment; the
            // method dialog opens anyway.
            showPayDialog(order);
		}
    }
	
	private void showTips(String tips) {
		TipsDialog dialog = new TipsDialog(EPSDK.getInstance().getActivity(), new TipsDialog.OnExitListener() {
			@Override
			public void onExit() {
				// The message shown to the user is also the failure reason passed to the callback.
				EPSDK.getInstance().payFailCallback(1, tips);
			}
		});
		dialog.show();
		dialog.setTips(tips);
	}

	public void startPay(final XPayOrder order) {
        if (!SdkConfig.getInstance().isLoggedIn()) {
            EPSDK.getInstance().updateAndMsgToLogin();
            EPSDK.getInstance().payFailCallback(1, "该用户未登录");
            return;
        }
        
        boolean isRealName = SdkConfig.getInstance().isRealNameEnabled();
        if (!isRealName) {
            showPayDialog(order);
            return;

        } else {
        	// The progress indicator is hidden in both query callbacks before the next dialog
        	// appears.
        	EPSDK.getInstance().showProgress();
        	AntiAddictionQuery.query(UserSession.getCurrentUser().getToken(), "", order.getOrderPrice() + "", new AntiAddictionCallback() {
    			@Override
    			public void onSuccess(String dataString) {
    				EPSDK.getInstance().hideProgress();
                    handleOrderResult(order, dataString);
                }

    			@Override
    			public void onError(int code) {
    				EPSDK.getInstance().hideProgress();
                    showPayDialog(order);
    			}
    		});
        }
    }
}
