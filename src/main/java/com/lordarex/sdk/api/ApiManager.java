/*
 * Wraps the SDK's server calls for account changes, third-party login, orders, role reporting,
 * notices, version checks and logout, and turns each answer into dialogs, toasts or EPSDK
 * callbacks. Each request is built as a parameter map, often with a sign computed over a small
 * JSON object or an Authorization header holding the stored user's token, then sent through
 * HttpRequest. A JSON body with status 200 counts as success; other statuses and network failures
 * end in toasts, logs or fail callbacks. The single instance keeps the last order id, which
 * createOrder sets and the pay dialogs and queryOrderState read back. The version check flows into
 * checkUpdateOrMessages, then into fetchMessageNotices or straight to updateAndMsgToLogin, and
 * saved after-login notices are replayed by showAfterLoginMessages.
 */
package com.lordarex.sdk.api;

import android.text.TextUtils;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.bean.cp.XRoleInfo;
import com.lordarex.sdk.bean.cp.XUser;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.BanDialog;
import com.lordarex.sdk.dialog.MessageNoticeDialog;
import com.lordarex.sdk.dialog.UpdateDialog;
import com.lordarex.sdk.floating.pay.pugin.AliPay;
import com.lordarex.sdk.floating.pay.pugin.WxPay;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.model.entity.BanInfo;
import com.lordarex.sdk.model.entity.LoginUserData;
import com.lordarex.sdk.model.entity.MessageNotice;
import com.lordarex.sdk.model.entity.VersionInfo;
import com.lordarex.sdk.login.ui.OneKeyLoginManager;
import com.lordarex.sdk.login.ui.LoginPageCallbacks;
import com.lordarex.sdk.module.check.AccountCheckCallback;
import com.lordarex.sdk.module.check.AccountChecker;
import com.lordarex.sdk.data.entity.LoginResult;
import com.lordarex.sdk.realname.RealNameChecker;
import com.lordarex.sdk.realname.RealNameListener;
import com.lordarex.sdk.login.dialog.FindPwdByPhoneDialog;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.RegisterSuccDialog;
import com.lordarex.sdk.login.dialog.RegisterSuccListener;
import com.lordarex.sdk.login.dialog.FastLoginDialog;
import com.lordarex.sdk.pay.dialog.TipsDialog;
import com.lordarex.sdk.pay.dialog.PaymentCompleteDialog;
import com.lordarex.sdk.pay.dialog.PayingDialog;
import com.lordarex.sdk.dialog.view.BindPhoneView;
import com.lordarex.sdk.dialog.view.ModifyNicknameView;
import com.lordarex.sdk.dialog.view.ModifyPasswordView;
import com.lordarex.sdk.dialog.view.ModifyPhoneView;
import com.lordarex.sdk.dialog.view.ModifyUsernameView;
import com.lordarex.sdk.util.PrefsUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;
import com.lordarex.sdk.util.crypto.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.face.OxClientEntry;

/**
 * Calls made before any account is stored reach UserSession.getCurrentUser().getToken() in
 * updateUserInfo, createOrder and queryOrderState with no null check, so those paths expect a
 * login first.
 */
public class ApiManager {
	/**
	 * Id of the last order the server accepted in createOrder. It stays null until an order
	 * succeeds and is kept from one order to the next. showPayDialog and queryOrderState report it
	 * back to the game.
	 */
	private String currentOrderId;
	/**
	 * Created lazily by getInstance and reused for every later call, so currentOrderId is shared
	 * by all callers.
	 */
	private static ApiManager instance;
	/**
	 * Raised by one for each before-login notice dialog that fetchMessageNotices shows. This class
	 * never lowers it.
	 */
	public static int popupShownCount = 0;

	/**
	 * The first call creates the instance and later calls return the same one. The null check and
	 * the assignment are not synchronized.
	 */
	public static ApiManager getInstance() {
		if (instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}

	/**
	 * Resets the password of the account bound to phone, using the SMS verifyCode. Progress is
	 * shown here and hidden in both callbacks. The type of view decides what happens on success.
	 */
	public void forgetPassword(final String newPassword, final String phone,
			final String verifyCode, final Object view) {
		EPSDK.getInstance().showProgress();
		// The sign covers only gameAppId, phone and timeStamp, serialized as a JSON object.
		// newPassword and verifyCode travel outside it.
		JSONObject preData = new JSONObject();
		try {
			preData.put("gameAppId", SdkConfig.getInstance().getGameAppId());
			preData.put("phone", phone);
			// The timestamp is read separately here and below; if getTimeStamp is not stable
			// between calls the signed value and the sent value can differ.
			preData.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
		params.put("newPassword", newPassword);
		params.put("phone", phone);
		params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		params.put("verifyCode", verifyCode);
		params.put("sign", SignUtils.sign(preData.toString()));

		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdklogin/forgetPassword")
				.params(params).execute(new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						EPSDK.getInstance().hideProgress();
						try {
							JSONObject data = new JSONObject(response);
							// Any status but 200 toasts the server's msg and stops. A body without
							// status or msg throws and lands in the catch, which only prints the
							// trace.
							int status = data.getInt("status");
							if (status != 200) {
								String msg = data.getString("msg");
								ToastUtils.show(msg);
								return;
							}
							JSONObject dataObj = data.getJSONObject("data");
							dataObj.getString("mobileUserName");
							// Only a FindPwdByPhoneDialog caller is swapped for a fresh
							// AccountPwdLoginDialog; other callers get no feedback on success.
							if (view instanceof FindPwdByPhoneDialog) {
								((FindPwdByPhoneDialog) view).dismiss();
								new AccountPwdLoginDialog(EPSDK.getInstance()
										.getActivity()).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						EPSDK.getInstance().hideProgress();
						Logger.info(error.getMessage());
						ToastUtils.show("修改失败");
					}
				});
	}

	/**
	 * One method serves nickname, password, user name and phone changes. Only the non-empty
	 * arguments are sent, and the runtime type of view picks how the UI follows up on success.
	 */
	public void updateUserInfo(final String newNickName, final String newPassword,
			final String newUserName, final String newPhone, final String verifyCode,
			final Object view) {
		EPSDK.getInstance().showProgress();

		Map<String, String> params = new HashMap<String, String>();
		// TextUtils.isEmpty treats null and "" alike, so both are left out of the request rather
		// than sent blank.
		if (!TextUtils.isEmpty(newNickName)) {
			params.put("newNickName", newNickName);
		}
		if (!TextUtils.isEmpty(newPassword)) {
			params.put("newPassword", newPassword);
		}
		if (!TextUtils.isEmpty(newPhone)) {
			params.put("newPhone", newPhone);
		}
		if (!TextUtils.isEmpty(verifyCode)) {
			params.put("verifyCode", verifyCode);
		}
		if (!TextUtils.isEmpty(newUserName)) {
			params.put("newUserName", newUserName);
		}
		Map<String, String> reqHeaders = new HashMap<String, String>();
		// The stored user's token in the Authorization header is the only thing in the request
		// that names the account.
		reqHeaders.put("Authorization", UserSession.getCurrentUser().getToken());
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdk/usercenter/updateUserInfo")
				.params(params).headers(reqHeaders).execute(new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						EPSDK.getInstance().hideProgress();
						try {
							JSONObject data = new JSONObject(response);
							int status = data.getInt("status");
							// On a non-200 status the server's msg is both toasted and logged, and
							// the view is not reset.
							if (status != 200) {
								String msg = data.getString("msg");
								ToastUtils.show(msg);
								Logger.info("修改失败：" + data.getString("msg"));
								return;
							}
							// Each known view type gets a toast and has its inputs cleared. A view
							// of any other type gets no toast and no reset.
							if (view instanceof BindPhoneView) {
								ToastUtils.show("绑定成功");
								((BindPhoneView) view).clearInputs();
								((BindPhoneView) view).showAccountView();
							} else if (view instanceof ModifyNicknameView) {
								ToastUtils.show("修改成功");
								ModifyNicknameView editNickNameView =
										(ModifyNicknameView) view;
								editNickNameView.clearInput();
								// The nickname shown comes from the server's data.nickName, not
								// from the typed input, so the view shows what the server saved.
								String newNickName = data.getJSONObject("data").getString("nickName");
								editNickNameView.setNickname(newNickName);
							} else if (view instanceof ModifyPasswordView) {
								ToastUtils.show("修改成功");
								ModifyPasswordView editPwView = (ModifyPasswordView) view;
								editPwView.clearInputs();
							} else if (view instanceof ModifyPhoneView) {
								ToastUtils.show("修改成功");
								ModifyPhoneView editPhoneView = (ModifyPhoneView) view;
								editPhoneView.clearInputs();
							} else if (view instanceof ModifyUsernameView) {
								ToastUtils.show("修改成功");
								// As with the nickname, the user name shown is the one the server
								// returns in data.userName.
								String newUserName =
										data.getJSONObject("data").getString("userName");
								ModifyUsernameView editUserNameView =
										(ModifyUsernameView) view;
								editUserNameView.clearInput();
								editUserNameView.setUserName(newUserName);
							}
						} catch (JSONException e) {
							// A JSON error after a 200 only logs; the view keeps its inputs.
							e.printStackTrace();
							Logger.info("修改失败：" + e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						EPSDK.getInstance().hideProgress();
						ToastUtils.show("异常：" + error.getMessage());
						Logger.info("异常：" + error.getMessage());
					}
				});
	}

	/**
	 * Logs in with a third-party or one-key token. loginOauthType names the login method and is
	 * stored with the session. obj is the login UI to close on success and may be null.
	 */
	public void loginOAuth(final String oauthToken,
			final String loginOauthType, final Object obj) {
		EPSDK.getInstance().showProgress();

		// The sign covers only gameAppId, subMasterId and timeStamp; the token and login type are
		// not part of it.
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("gameAppId", SdkConfig.getInstance().getGameAppId());
			reqObj.put("subMasterId", SdkConfig.getInstance().getSubMasterId());
			reqObj.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
		params.put("subMasterId", SdkConfig.getInstance().getSubMasterId());
		// An empty token is left out of the request, so the server then receives only the login
		// type.
		if (!TextUtils.isEmpty(oauthToken)) {
			params.put("loginExtension", oauthToken);
		}
		params.put("loginOauthType", loginOauthType);
		params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		params.put("sign", SignUtils.sign(reqObj.toString()));
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdklogin/loginOAuth")
				.params(params).execute(new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						// With no listener the response is dropped; the progress indicator is
						// still hidden.
						if (EPSDK.getInstance().loginListener == null) {
							Logger.info("loginListener为空");
							EPSDK.getInstance().hideProgress();
							return;
						}

						EPSDK.getInstance().hideProgress();
						try {
							JSONObject data = new JSONObject(response);
							int status = data.getInt("status");

							// Status 200 logs the user in. Status 451 means the account is banned
							// and shows the ban dialog with status 0. Any other status goes to
							// loginFail with the server's msg.
							if (status == 200) {
								JSONObject dataObj = data.getJSONObject("data");
								String mobileToken =
										dataObj.getString("mobileToken");
								String mobileUserName =
										dataObj.getString("mobileUserName");
								String uid = dataObj.getString("mobileUserId");
								String nickName =
										dataObj.getString("mobileNickName");
								// optString returns an empty string when mobilePassword is absent,
								// so the register-success dialog below appears only when the
								// server sends a password.
								final String password =
										dataObj.optString("mobilePassword");

								XUser xUser = new XUser(uid, mobileToken,
										mobileUserName,
										nickName);
								// All SDK dialogs are cleared first. The type of obj then picks
								// how that login UI closes: the two login dialogs are dismissed,
								// and both one-key types close the auth activity through
								// OxClientEntry. Any other type gets nothing beyond the clear.
								if (obj != null) {
									EPSDK.getInstance().clearAllDialog();
									if (obj instanceof AccountPwdLoginDialog) {
										((AccountPwdLoginDialog) obj).dismiss();
									} else if (obj instanceof FastLoginDialog) {
										((FastLoginDialog) obj).dismiss();
									} else if (obj instanceof LoginPageCallbacks) {
										OxClientEntry.finishAuthActivity();
									} else if (obj instanceof OneKeyLoginManager) {
										OxClientEntry.finishAuthActivity();
									}
								}

								// The session is saved before checkAccount runs, because
								// checkAccount reads the stored user and compares its id with uid.
								UserSession.saveUser(uid, mobileUserName, mobileToken, loginOauthType, nickName);
								SdkConfig.getInstance().setLoggedIn(true);
								// Reset to 0 on each successful login.
								EPSDK.isClickExit = 0;
								EPSDK.getInstance().loginSucc(xUser);
								// The literal text "null" is also rejected, because optString
								// turns a JSON null value into that string.
								if (!TextUtils.isEmpty(password) &&
										!password.equals("null")) {
									// When a password came back, the account checks wait until the
									// user confirms the dialog that shows the new user name and
									// password.
									RegisterSuccDialog registerSuccDialog =
											new RegisterSuccDialog(
													EPSDK.getInstance().getActivity(),
													mobileUserName, password,
													new RegisterSuccListener() {
														@Override
														public void onConfirm() {
															checkAccount(uid, mobileToken);
														}
													});
									registerSuccDialog.show();
								} else {
									checkAccount(uid, mobileToken);
								}
							} else if (status == 451) {
								JSONObject errData =
										data.getJSONObject("data");
								// Status 0 makes the ban dialog's confirm do nothing more.
								showBanDialog(errData, 0);
							} else {
								EPSDK.getInstance().loginFail(-1,
										data.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed 200 body, for example one with no mobileToken, reports
							// loginFail with the JSON error message.
							e.printStackTrace();
							EPSDK.getInstance().loginFail(-1, e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure hides progress and reports loginFail with code -1.
						EPSDK.getInstance().hideProgress();
						EPSDK.getInstance().loginFail(-1, error.getMessage());
					}
				});
	}

	/**
	 * Runs the post-login checks for the user just saved. The real-name check always starts. After
	 * that, either the account check runs or, when it is disabled, the after-login notices may
	 * show directly.
	 */
	private void checkAccount(final String uid, final String mobileToken) {
		// This is the user that loginOAuth saved just before the call, so its id normally matches
		// uid.
		final UserInfo accountInfo = UserSession.getCurrentUser();
		// With real-name checking on, the check shows the after-login notices once it finds an adult.
		RealNameChecker.start(mobileToken, new RealNameListener() {
			@Override
			public void onSuccess(LoginResult result) {
			}

			@Override
			public void onFailure(int status) {
			}
		});
		if (SdkConfig.getInstance().isAccountCheckEnabled()) {
			AccountChecker.check(mobileToken, new AccountCheckCallback() {
				@Override
				public void onSuccess(LoginUserData userData) {

				}

				@Override
				public void onError(final int code) {
				}
			});
		} else {
			// Notices appear here only when account checking is off, real-name checking is off,
			// and the stored user id equals uid. A null stored user skips them.
			if (accountInfo != null &&
					accountInfo.getUserId().equals(uid) && !SdkConfig.getInstance().isRealNameEnabled()) {
				// the stored account is the one just logged in: show after-login notices
				getInstance().showAfterLoginMessages();
			}
		}
	}

	/**
	 * Builds a BanInfo from four fields of data and shows a BanDialog. status sets what confirm
	 * does: 1 goes back to login selection through chooseLogin, while 0 or any other value does
	 * nothing more.
	 */
	public void showBanDialog(JSONObject data, final int status) {
		try {
			// If any of the four fields is missing, getString throws, no dialog appears, and the
			// error is only printed.
			String unblockTime = data.getString("unblockTime");
			String banCause = data.getString("banCause");
			String userId = data.getString("userId");
			String qqGroup = data.getString("qqGroup");
			BanInfo banInfo = new BanInfo(unblockTime, banCause, userId,
					qqGroup);
			new BanDialog(EPSDK.getInstance().getActivity(),
					banInfo, new BanDialog.Callback() {

				@Override
				public void onConfirm() {
					switch (status) {
						case 0:
							break;
						case 1:
							EPSDK.getInstance().chooseLogin();
							break;
					}
				}

			}).show();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Creates a server order for the stored user and, on success, hands the returned orderInfo to
	 * a payment class. Only alipay and weixin_h5 start a payment in the switch further down; the
	 * order is created for the other types as well.
	 */
	public void createOrder(final XPayOrder order, String orderType,
			final String payType) {
		EPSDK.getInstance().showProgress();
		// Maps the pay type name to the server's number, for example alipay_h5 to 7. A name not
		// listed becomes 0. payType must not be null, since a switch on a null String throws
		// NullPointerException.
		int payTypeNum = 1;
		switch (payType) {
			case "alipay":
				payTypeNum = 1;
				break;
			case "wexin":
				payTypeNum = 2;
				break;
			case "xcoin":
				payTypeNum = 4;
				break;
			case "weixin_h5":
				payTypeNum = 6;
				break;
			case "alipay_h5":
				payTypeNum = 7;
				break;
			default:
				payTypeNum = 0;
				break;
		}

		// LinkedHashMap keeps iteration order the same as insertion order. No sign is added; the
		// Authorization header carries the token.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("extra", order.getExtra());
		params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
		params.put("subMasterId", SdkConfig.getInstance().getSubMasterId());
		params.put("notifyUrl", order.getNotifyUrl());
		params.put("orderPrice", order.getOrderPrice() + "");
		params.put("orderType", orderType);
		params.put("payType", payTypeNum + "");
		params.put("productId", order.getProductId());
		params.put("productName", order.getProductName());
		params.put("productDesc", order.getProductDesc());
		params.put("roleId", order.getRoleId());
		params.put("vip", order.getVip());
		// The same fixed platformType "1" is sent by checkGameVersion.
		params.put("platformType", "1");
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Authorization", UserSession.getCurrentUser().getToken());
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/order/createOrder")
				.headers(reqHeaders).params(params).execute(new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				EPSDK.getInstance().hideProgress();
				try {
					String orderInfo;
					JSONObject data = new JSONObject(response);
					int status = data.getInt("status");
					// Status 200 stores the order id and moves on to payment. A status above 5000,
					// for example 5001, shows the server's msg in a TipsDialog, and
					// payFailCallback runs only when the user exits that dialog. Any other status
					// fails at once with the msg.
					if (status == 200) {
						JSONObject dataObj = data.getJSONObject("data");
						// currentOrderId is only ever replaced here, so later calls to
						// queryOrderState ask about this order.
						currentOrderId = dataObj.getString("orderId");
						orderInfo = dataObj.getString("orderInfo");
					} else if (status > 5000) {
						String errMsg = data.getString("msg");
						TipsDialog dlg = new TipsDialog(EPSDK.getInstance()
								.getActivity(), new TipsDialog.OnExitListener() {
							@Override
							public void onExit() {
								EPSDK.getInstance().payFailCallback(-1, errMsg);
							}
						});
						dlg.show();
						dlg.setTips(errMsg);
						return;
					} else {
						Logger.error("order failed.code:" + data.getString("msg"));
						EPSDK.getInstance().payFailCallback(-1, data.getString("msg"));
						return;
					}

					switch (payType) {
						case "alipay":
							AliPay.pay(
									EPSDK.getInstance().getActivity(), orderInfo);
							break;
						case "weixin_h5":
							// Only the weixin_h5 path reads orderExtra. A missing orderExtra fails
							// this pay type through the catch, which calls payFailCallback.
							JSONObject dataObj = data.getJSONObject("data");
							String orderExtra = dataObj.getString("orderExtra");
							WxPay.pay(
									EPSDK.getInstance().getActivity(),
									orderExtra, orderInfo);
							break;
					}
				} catch (JSONException e) {
					Logger.error("order failed.code:" + e.getMessage());
					EPSDK.getInstance().payFailCallback(-1, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				EPSDK.getInstance().hideProgress();
				Logger.error("order failed.code:"
						+ error.getMessage());
				EPSDK.getInstance().payFailCallback(-1, "下单失败");
			}
		});
	}

	/**
	 * Reports the game role to the server for the stored user. The result is only logged, and the
	 * game gets no callback.
	 */
	public void reportRoleInfo(XRoleInfo roleInfo) {
		Map<String, String> roleInfoMap = new HashMap<String, String>();
		roleInfoMap.put("gameAppId", SdkConfig.getInstance().getGameAppId());
		roleInfoMap.put("opType", roleInfo.getOpType());
		roleInfoMap.put("roleId", roleInfo.getRoleId());
		roleInfoMap.put("roleLevel", roleInfo.getRoleLevel());
		roleInfoMap.put("roleName", roleInfo.getRoleName());
		roleInfoMap.put("serverId", roleInfo.getGameServerId());
		roleInfoMap.put("serverName", roleInfo.getServerName());
		roleInfoMap.put("vip", roleInfo.getVip());

		Map<String, String> reqHeaders = new HashMap<String, String>();
		UserInfo account = UserSession.getCurrentUser();
		// With no stored user, a toast shows and nothing is sent; the role map built above is
		// dropped.
		if (account == null) {
			ToastUtils.show("该用户未登录");
			return;
		}
		reqHeaders.put("Authorization", account.getToken());

		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdk/userrole/reportUserRole")
				.params(roleInfoMap).headers(reqHeaders).execute(new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject root = new JSONObject(response);
					boolean isSucc = root.getInt("status") == 200;
					if (isSucc) {
						Logger.info("角色信息提交成功");
					} else {
						Logger.info("角色信息提交失败:"
								+ root.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.info("角色信息提交失败:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Logger.info("角色信息提交失败："
						+ error.getMessage());
			}
		});
	}

	/**
	 * Shows a result dialog for statusType 0 (cancelled), 1 (done) or 2 (failed). When the user
	 * acts on it, the status the dialog reports is forwarded to the matching EPSDK callback.
	 */
	public void showPayDialog(int statusType) {
		PayingDialog payResDlg =
				new PayingDialog(EPSDK.getInstance().getActivity(),
						statusType, new PayingDialog.OnResultListener() {

					@Override
					public void onResult(int status) {
						if (status == 0) {
							EPSDK.getInstance().payCancleCallback();
						} else if (status == 1) {
							JSONObject payRes = new JSONObject();
							try {
								// The result pairs currentOrderId with the fixed payType alipay.
								// If no order has succeeded, the id is null, and Android's
								// JSONObject.put with a null value removes the key, leaving only
								// payType.
								payRes.put("orderId", getInstance().currentOrderId);
								payRes.put("payType", "alipay");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							EPSDK.getInstance().paySucCallback(payRes.toString());
						} else if (status == 2) {
							EPSDK.getInstance().payFailCallback(1, "支付失败");
						}
					}

				});
		payResDlg.show();
		// The text is set after show. A statusType other than 0, 1 or 2 keeps whatever text
		// PayingDialog shows by default.
		switch (statusType) {
			case 0:
				payResDlg.setContentText("支付取消");
				break;
			case 1:
				payResDlg.setContentText("支付完成");
				break;
			case 2:
				payResDlg.setContentText("支付失败");
				break;
		}
	}

	/**
	 * The step that follows the version check. With notices enabled, fetchMessageNotices takes
	 * over and decides when updateAndMsgToLogin runs; otherwise that call happens right away.
	 */
	private void checkUpdateOrMessages() {
		if (SdkConfig.getInstance().isMessageNoticeEnabled()) {
			fetchMessageNotices();
		} else {
			EPSDK.getInstance().updateAndMsgToLogin();
		}
	}

	/**
	 * Without an order from createOrder the game is told the payment failed.
	 */
	public void queryOrderState() {
		if (TextUtils.isEmpty(currentOrderId)) {
			Logger.error("queryCurrOrderState failed. currOrderID is " +
					"null");
			EPSDK.getInstance().payFailCallback(-1, "订单不存在");
			return;
		}
		Map<String, String> bodyParams = new LinkedHashMap<String, String>();
		bodyParams.put("orderId", currentOrderId);
		Map<String, String> reqHeaders = new HashMap<String, String>();
		// The order is queried with the stored user's token, just as it was created.
		reqHeaders.put("Authorization", UserSession.getCurrentUser().getToken());
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/order/queryOrder")
				.headers(reqHeaders).params(bodyParams).execute(new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.debug("query order result:" + response);
				try {
					JSONObject root = new JSONObject(response);
					PayingDialog payResDlg;
					// Status 200 shows a completed dialog, and any result from it reports success
					// with payType weixin_h5. Any other status shows a failed dialog that reports
					// failure. The game is told only after the user acts on the dialog.
					if (root.getInt("status") == 200) {
						payResDlg =
								new PayingDialog(
										EPSDK.getInstance().getActivity(),
										1,
										new PayingDialog.OnResultListener() {

											@Override
											public void onResult(int status) {
												// pay success callback
												JSONObject payRes = new JSONObject();
												try {
													payRes.put("orderId", getInstance().currentOrderId);
													payRes.put("payType", "weixin_h5");
												} catch (JSONException e) {
													e.printStackTrace();
												}

												EPSDK.getInstance().paySucCallback(payRes.toString());
											}

										});
						payResDlg.show();
						payResDlg.setContentText("支付完成");
					} else {
						payResDlg =
								new PayingDialog(
										EPSDK.getInstance().getActivity(),
										2,
										new PayingDialog.OnResultListener() {

											@Override
											public void onResult(int status) {
												EPSDK.getInstance().payFailCallback(-1, "支付失败");
											}

										});
						payResDlg.show();
						payResDlg.setContentText("支付失败");
					}
				} catch (JSONException e) {
					// A malformed answer reports payFailCallback at once, with no dialog.
					EPSDK.getInstance().payFailCallback(-1, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure reports a fixed query-failed message with code -1.
				Logger.error("query order state failed.");
				EPSDK.getInstance().payFailCallback(-1, "查询订单失败");
			}
		});
	}

	/**
	 * Asks the user to confirm the payment is finished, then checks currentOrderId on the server
	 * through queryOrderState.
	 */
	public void showPayConfirm() {
		PaymentCompleteDialog quesDlg =
				new PaymentCompleteDialog(EPSDK.getInstance().getActivity(), new PaymentCompleteDialog.OnCompleteListener() {

					@Override
					public void onComplete() {
						queryOrderState();
					}

				});
		quesDlg.show();
	}

	/**
	 * Replays the notice list that saveMessages stored under msgData, showing a dialog for each
	 * entry whose position is afterLogin.
	 */
	public void showAfterLoginMessages() {
		Object objMsg = PrefsUtil.get(EPSDK.getInstance().getActivity(), "msgData", "");
		// PrefsUtil.get returns an Object, so it is turned into a String. With nothing saved, the
		// empty default skips parsing.
		String strMsg = "" + objMsg;
		if (!TextUtils.isEmpty(strMsg)) {
			try {
				JSONArray msgArr = new JSONArray(strMsg);
				// The catch sits outside the loop, so a bad entry ends the loop and any later
				// afterLogin notices are not shown.
				for (int i = 0; i < msgArr.length(); i++) {
					// process each msg
					String popUpPosition = msgArr.getJSONObject(i).getString("popUpPosition");
					boolean popUpClose = msgArr.getJSONObject(i).getBoolean("popUpClose");
					String messageTitle = msgArr.getJSONObject(i).getString("messageTitle");
					int id = msgArr.getJSONObject(i).getInt("id");
					String messageContent = msgArr.getJSONObject(i).getString("messageContent");

					if (popUpPosition.equals("afterLogin")) {
						MessageNotice notice = new MessageNotice();
						notice.setId(id);
						notice.setContent(messageContent);
						notice.setTitle(messageTitle);
						notice.setCloseable(popUpClose);
						notice.setPopUpPosition(popUpPosition);
						// The third argument is false here, while fetchMessageNotices passes true
						// for before-login notices.
						MessageNoticeDialog msgDlg = new MessageNoticeDialog(EPSDK.getInstance().getActivity(), notice, false);
						msgDlg.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the notice list, stores it with saveMessages and shows each beforeLogin notice. When
	 * no entry is beforeLogin, or the list is empty, or anything fails, it moves straight to
	 * updateAndMsgToLogin. Once before-login dialogs are shown, this method does not call
	 * updateAndMsgToLogin itself.
	 */
	public void fetchMessageNotices() {
		// The sign covers only gameAppId and timeStamp.
		JSONObject preData = new JSONObject();
		try {
			preData.put("gameAppId", SdkConfig.getInstance().getGameAppId());
			preData.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
		params.put("sign", SignUtils.sign(preData.toString()));
		params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		// mobileUserId is sent only while SdkConfig reports a login, and
		// UserSession.getCurrentUser must then return a user.
		if (SdkConfig.getInstance().isLoggedIn()) {
			params.put("mobileUserId", UserSession.getCurrentUser().getUserId());
		}
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdklogin/messageNoticeList")
				.params(params).execute(new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject data = new JSONObject(response);
							int status = data.getInt("status");
							if (status == 200) {
								JSONArray dataArr = data.getJSONArray("data");
								if (dataArr.length() > 0) {
									// saveMessages stores the whole list first, so afterLogin
									// entries are kept for later even when nothing shows now.
									boolean hasBeforeLoginNotice = saveMessages(dataArr);
									if (!hasBeforeLoginNotice) {
										// update directly
										EPSDK.getInstance().updateAndMsgToLogin();
										return;
									}

									// process each notice
									for (int i = 0; i < dataArr.length(); i++) {
										// process each msg
										String popUpPosition = dataArr.getJSONObject(i).getString("popUpPosition");
										boolean popUpClose = dataArr.getJSONObject(i).getBoolean("popUpClose");
										String messageTitle = dataArr.getJSONObject(i).getString("messageTitle");
										int id = dataArr.getJSONObject(i).getInt("id");
										String messageContent = dataArr.getJSONObject(i).getString("messageContent");

										if (popUpPosition.equals("notPopUp")) {
											continue;
										}

										if (popUpPosition.equals("beforeLogin")) {
											MessageNotice notice = new MessageNotice();
											notice.setId(id);
											notice.setContent(messageContent);
											notice.setTitle(messageTitle);
											notice.setCloseable(popUpClose);
											notice.setPopUpPosition(popUpPosition);
											MessageNoticeDialog msgDlg = new MessageNoticeDialog(EPSDK.getInstance().getActivity(), notice, true);
											msgDlg.show();
											popupShownCount++;
										}
									}
								} else {
									// An empty list has nothing to show and continues the flow.
									EPSDK.getInstance().updateAndMsgToLogin();
								}
							} else {
								Logger.info("异常：" + data.getString("msg"));
								EPSDK.getInstance().updateAndMsgToLogin();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logger.info("异常：" + e.getMessage());
							EPSDK.getInstance().updateAndMsgToLogin();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						Logger.info("异常：" + error.getMessage());
						EPSDK.getInstance().updateAndMsgToLogin();
					}
				});
	}

	/**
	 * Copies each notice into a new object with isRead set to true unless its position is
	 * notPopUp. It stores the array as one string under msgData and returns whether any entry is
	 * beforeLogin.
	 */
	private boolean saveMessages(JSONArray dataArr) {
		List<String> beforeLoginNotices = new ArrayList<String>();
		JSONArray msgArr = new JSONArray();
		for (int i = 0; i < dataArr.length(); i++) {
			// process each msg
			try {
				String popUpPosition = dataArr.getJSONObject(i).getString("popUpPosition");
				boolean popUpClose = dataArr.getJSONObject(i).getBoolean("popUpClose");
				String messageTitle = dataArr.getJSONObject(i).getString("messageTitle");
				int id = dataArr.getJSONObject(i).getInt("id");
				String messageContent = dataArr.getJSONObject(i).getString("messageContent");
				boolean isRead = false;
				JSONObject msgObj = new JSONObject();
				msgObj.put("popUpPosition", popUpPosition);
				msgObj.put("popUpClose", popUpClose);
				msgObj.put("messageTitle", messageTitle);
				msgObj.put("id", id);
				msgObj.put("messageContent", messageContent);
				if (popUpPosition.equals("notPopUp")) {
					// no popup
					isRead = false;
					msgObj.put("isRead", isRead);
				} else {
					// set read status as true
					isRead = true;
					msgObj.put("isRead", isRead);
				}
				msgArr.put(i, msgObj);

				if (popUpPosition.equals("beforeLogin")) {
					// a notice has to be shown before login
					beforeLoginNotices.add(popUpPosition);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Each fetch overwrites the saved list, so only the latest server answer is kept.
		PrefsUtil.put(EPSDK.getInstance().getActivity(), "msgData", msgArr.toString());
		return beforeLoginNotices.size() > 0;
	}

	/**
	 * Asks the server for the newest version of this package and shows an UpdateDialog when it is
	 * newer. Every path that shows no dialog, and the dialog's close, continues with
	 * checkUpdateOrMessages. A network failure instead goes straight to updateAndMsgToLogin.
	 */
	public void checkGameVersion() {
		Map<String, String> params = new HashMap<String, String>();

		// The try covers the whole parameter build, so an exception part way through leaves params
		// partly filled, and the request is still sent.
		try {
			JSONObject preData = new JSONObject();
			preData.put("gameAppId", SdkConfig.getInstance().getGameAppId());
			preData.put("platformType", "1");
			preData.put("timeStamp", SdkConfig.getInstance().getTimeStamp());

			params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
			// The package name is read from the running activity; the answer's packageName is
			// later compared with it.
			params.put("packageName", EPSDK.getInstance().getActivity().getPackageName());
			params.put("platformType", "1");
			params.put("sign", SignUtils.sign(preData.toString()));
			params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
			if (SdkConfig.getInstance().isLoggedIn()) {
				params.put("mobileUserId", UserSession.getCurrentUser().getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdklogin/gameVersionUpdate")
				.params(params).execute(new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject data = new JSONObject(response);
					int status = data.getInt("status");
					if (status == 200) {
						// A JSON null in data prints as the text "null", which here means no
						// version is on offer.
						if (data.get("data").toString().equals("null")) {
							Logger.info("data为空不更新");
							checkUpdateOrMessages();
						} else {
							// determine whether is need to update
							JSONObject dataObj = data.getJSONObject("data");
							String currVersionCode =
									SdkConfig.getInstance().getVersionName();
							String newestVersionCode = dataObj.getString(
									"versionCode");
							// split takes a regular expression, so the dot is escaped to split on
							// a literal dot.
							String[] currCodeArr = currVersionCode.split("\\.");
							String[] newestCodeArr = newestVersionCode.split(
									"\\.");
							// Parts are compared left to right over the newest version's parts, a
							// missing current part counting as 0: 1.2.3 against 1.3 updates at the
							// second part; 1.2 against 1.2.5 updates at the third.
							int len = newestCodeArr.length;
							for (int i = 0; i < len; i++) {
								// A part that is not a number throws NumberFormatException, which
								// the catch below handles like a bad answer.
								int currCode = i < currCodeArr.length ? Integer.valueOf(currCodeArr[i]) : 0;
								int newestCode = Integer.valueOf(
										newestCodeArr[i]);
								if (currCode < newestCode) {
									// need to update
									String apkDownUrl = dataObj.getString(
											"packageUrl");
									boolean isForce =
											dataObj.getBoolean(
													"forceUpdate");
									String updateInfo =
											dataObj.getString(
													"updateContent");
									String packageName = dataObj.getString(
											"packageName");

									// An update that names another package is ignored, and the
									// flow moves on as if none were found.
									if (!EPSDK.getInstance().getActivity()
											.getPackageName()
											.equals(packageName)) {
										checkUpdateOrMessages();
										return;
									}

									VersionInfo version =
											new VersionInfo();
									version.setForceUpdate(isForce);
									version.setPackageUrl(apkDownUrl);
									version.setVersionCode(newestVersionCode);
									version.setUpdateContent(updateInfo);

									// Forced or not, closing the dialog resumes the flow with
									// checkUpdateOrMessages.
									UpdateDialog updateDialog =
											new UpdateDialog(
													EPSDK.getInstance().getActivity(),
													version,
													new UpdateDialog.OnCloseListener() {
														@Override
														public void close() {
															checkUpdateOrMessages();
														}
													});
									updateDialog.show();
									return;
								}
								// A larger current part ends the comparison, so 2.0 against 1.9
								// stops at the first part with no update.
								if (currCode > newestCode) {
									// current version is already newer
									break;
								}
							}
							// check success, but can not update
							checkUpdateOrMessages();
						}
					} else {
						// check success, but can not update
						checkUpdateOrMessages();
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					// Both a bad JSON answer and a version part that is not a number skip the
					// update and continue the flow.
					checkUpdateOrMessages();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Unlike the other failure paths, a network error skips the notice step and calls
				// updateAndMsgToLogin directly.
				EPSDK.getInstance().updateAndMsgToLogin();
			}
		});
	}

	/**
	 * Tells the server the stored user is logging out, and returns at once when no user is stored.
	 * Results are only logged, and this method does not touch the local session.
	 */
	public void logout() {
		final UserInfo accountInfo = UserSession.getCurrentUser();
		if (accountInfo == null) {
			return;
		}
		// call logout interface
		JSONObject preData = new JSONObject();
		try {
			preData.put("mobileUserId", accountInfo.getUserId());
			preData.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileToken", accountInfo.getToken());
		params.put("sign", SignUtils.sign(preData.toString()));
		params.put("timeStamp", SdkConfig.getInstance().getTimeStamp());
		params.put("mobileUserId", accountInfo.getUserId());
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Authorization", accountInfo.getToken());
		HttpRequest.create()
				.url(SdkConfig.getInstance().getBaseUrl()
						+ "/easily-plus-server/mobile/epsdklogin/logout")
				.params(params).headers(reqHeaders).execute(new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						Logger.info("SDK退出成功");
					}

					@Override
					public void onFailure(Throwable error) {
						Logger.info("SDK退出失败:" + error.getMessage());
					}
				});
	}
}
