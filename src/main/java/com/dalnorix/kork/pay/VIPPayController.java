/*
 * Drives one VIP purchase for a host activity, from order creation to the refresh of the stored
 * user. startPay registers on the EventBus, disables the back button of a VIPActivity host and
 * sends the order-creation request. On success that request stores the pay order id and branches,
 * by the pay type fixed in the constructor, to a WEIXIN, TONGLIAN or BUY_FLOW request. The WEIXIN
 * result returns as a WXPayEvent and the TONGLIAN result through payActivityResult, and both then
 * poll the order status with N60A13 before refreshToken reloads the user's level. Failure and
 * completion paths call endPay, which unregisters and re-enables the back button.
 */
package com.dalnorix.kork.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N215A5RefreshToken;
import com.dalnorix.kork.entity.N60A13BusinessStatusQuery;
import com.dalnorix.kork.entity.N60A1CreatePayOrder;
import com.dalnorix.kork.entity.N60A26TLPay;
import com.dalnorix.kork.entity.N60A34FlowBagPay;
import com.dalnorix.kork.entity.N60A3GetPayChannelList;
import com.dalnorix.kork.entity.N60A8WeiXinPayAppPay;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.FlowBuyFailAndGoCommonPayEvent;
import com.dalnorix.kork.event.RefreshTokenEvent;
import com.dalnorix.kork.event.WXPayEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.VIPRequestManager;
import com.dalnorix.kork.module.WXPlatform;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.FailedProductRecorder;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.ProgressView;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public class VIPPayController {

	private Activity activity;
	private ProgressView progressView;
	private PayType payType;// 支付方式

	/**
	 * Order being paid; startPay replaces it and the order-creation success handler writes
	 * pay_order_id into it, which N60A13 reads, so status polling only works after a successful
	 * creation.
	 */
	private OrderBean orderBean;
	/**
	 * Status-query retry counter, reset to 0 by startPay, so each purchase gets at most 10 retries
	 * spaced 2 seconds apart.
	 */
	private int pollingCount = 0;
	/**
	 * Set by the first WXPayEvent handled after startPay, so a repeated event cannot start a
	 * second status check or report twice.
	 */
	private boolean isReceivedResult = false;

	/**
	 * When true, the host activity is finished about 2 seconds after the account refresh ends,
	 * whether the refresh succeeded or failed.
	 */
	private boolean needCloseAfterFinish;

	public VIPPayController(Activity activity, PayType payType, boolean needCloseAfterFinish) {
		this.activity = activity;
		this.payType = payType;
		progressView = new ProgressView(activity);
		this.needCloseAfterFinish = needCloseAfterFinish;
	}

	/**
	 * Registration is checked first because EventBus throws when the same subscriber registers
	 * twice, which lets startPay run again on this controller after an earlier attempt.
	 */
	public void startPay(OrderBean orderBean) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (activity instanceof VIPActivity) {
			((VIPActivity) activity).setEnableBackBtn(false);
		}
		this.orderBean = orderBean;
		progressView.show(R.string.txt_create_bill);
		// Must run before N60A1 so that the retry count and received flag of a previous attempt do
		// not carry into this one.
		resetData();
		N60A1();
	}

	/**
	 * Runs on the main thread because it touches progressView. Code 0 moves on to status polling,
	 * -2 is handled as a user cancel and any other code as failure; events after the first one
	 * since startPay are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWXPayEvent(WXPayEvent wxPayEvent) {
		if (!isReceivedResult()) {
			setReceivedResult(true);
		} else {
			return;
		}

		switch (wxPayEvent.getCode()) {
			case 0: {
				BigDataManager.reportPay(2, PagePathType.p_vip.name(), orderBean);
				progressView.dismiss();
				progressView.show(R.string.txt_check_order_info);
				N60A13();
			}
			break;
			case -2:
				BigDataManager.reportPay(4, PagePathType.p_vip.name(), orderBean);
				endPay();
				showMessage(R.string.txt_pay_cancel);
				break;
			default:
				BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
				endPay();
				showMessage(R.string.txt_pay_fail);
				break;
		}
	}

	/**
	 * Creates the pay order on the server. A result.state of 3 logs the user out and posts a
	 * RefreshTokenEvent with an empty response instead of paying, and a missing pay_order is
	 * routed to onDeliverError. On success the next request is chosen by payType.
	 */
	private void N60A1() {
		N60A1CreatePayOrder n60A1CreatePayOrder = new N60A1CreatePayOrder(orderBean);
		n60A1CreatePayOrder.setTag(VIPRequestManager.TAG);
		n60A1CreatePayOrder.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A1CreatePayOrder.Response>() {
			@Override
			public void onDeliverSuccess(N60A1CreatePayOrder.Response response) {
				if (activity == null || activity.isFinishing() || response == null) {
					onDeliverError(new Exception("订单信息异常"));
					return;
				}

				// Checked before pay_order, so a state of 3 stops here even when the response also
				// carries an order.
				if (response.result.state == 3) {
					AccountManager.getInstance().userLogout();
					EventBus.getDefault().post(new RefreshTokenEvent(new N215A5RefreshToken.Response()));
					endPay();
					showMessage(activity.getString(R.string.token_error));
					BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
					return;
				}

				if (response.pay_order == null) {
					onDeliverError(new Exception("订单信息异常"));
					return;
				}
				// The status query in N60A13 identifies the order by this id.
				orderBean.pay_order_id = response.pay_order.id;
				BigDataManager.reportPay(1, PagePathType.p_vip.name(), orderBean);
				if (payType == PayType.WEIXIN) {
					progressView.show(R.string.txt_get_info_to_weixin);
					N60A8();
				} else if (payType == PayType.TONGLIAN) {
					progressView.show(R.string.txt_get_info_to_tl);
					N60A26();
				} else if (payType == PayType.BUY_FLOW) {
					progressView.show(R.string.vip_flow_buying);
					N60A34();
				}

			}

			@Override
			public void onDeliverError(Exception error) {
				BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
				endPay();
				showMessage(R.string.txt_create_bill_fail);
				if (payType == PayType.BUY_FLOW) {
					handleFlowBuyError();
				}
			}
		});
		APIManager.getInstance().execute(n60A1CreatePayOrder);
	}

	/**
	 * Static and independent of any controller instance: takes the first channel whose
	 * pay_platform_id is weixin_pay and passes its id and partner_id as a pair. An empty id or
	 * partner id yields an exception instead, and a null channel_list or entry is caught as
	 * NullPointerException and passed on, so the callback gets either a pair with a null error or
	 * null with an error.
	 */
	public static void N60A3GetPayChannel(String productId, final Action2<Pair<String, String>, Exception> callback) {
		N60A3GetPayChannelList request = new N60A3GetPayChannelList(productId);
		request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A3GetPayChannelList.Response>() {
			@Override
			public void onDeliverSuccess(N60A3GetPayChannelList.Response response) {
				String channelId = null;
				String partnerId = null;
				try {
					for (int i = 0; i < response.channel_list.size(); i++) {
						if ("weixin_pay".equals(response.channel_list.get(i).pay_platform_id)) {
							channelId = response.channel_list.get(i).id;
							partnerId = response.channel_list.get(i).partner_id;
							break;
						}
					}
					if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(partnerId)) {
						callback.call(Pair.create(channelId, partnerId), null);
					} else {
						callback.call(null, new Exception("Has not pay channel"));
					}
				} catch (NullPointerException e) {
					callback.call(null, e);
				}
			}

			@Override
			public void onDeliverError(Exception error) {
				callback.call(null, error);
			}
		});
		APIManager.getInstance().execute(request);
	}

	/**
	 * Pays from the flow bag. A result.state of 0 counts as success and refreshes the user
	 * account; any other state, like a request error, goes through handleFlowBuyError so the user
	 * can be moved to another payment method.
	 */
	private void N60A34() {
		N60A34FlowBagPay n60A34FlowBagPay = new N60A34FlowBagPay(orderBean);
		n60A34FlowBagPay.setTag(VIPRequestManager.TAG);
		n60A34FlowBagPay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A34FlowBagPay.Response>() {
			@Override
			public void onDeliverSuccess(N60A34FlowBagPay.Response response) {
				if (activity == null || activity.isFinishing() || response == null || response.result == null) {
					onDeliverError(new Exception("服务器数据异常。"));
					return;
				}
				if (response.result.state == 0) {
					BigDataManager.reportPay(2, PagePathType.p_vip.name(), orderBean);
					progressView.dismiss();
					progressView.show(R.string.txt_pay_success_refresh_user_info);
					refreshToken();
					endPay();
				} else {
					BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
					showMessage(R.string.vip_flow_buy_fail_and_go_common_pay);
					handleFlowBuyError();
					endPay();
				}
			}

			@Override
			public void onDeliverError(Exception error) {
				BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
				handleFlowBuyError();
				showMessage(R.string.txt_pay_fail);
				endPay();
			}
		});
		APIManager.getInstance().execute(n60A34FlowBagPay);
	}

	/**
	 * Saves the current user name with the product id in FailedProductRecorder, then posts
	 * FlowBuyFailAndGoCommonPayEvent carrying the order so listeners can restart payment another
	 * way.
	 */
	private void handleFlowBuyError() {
		FailedProductRecorder.getInstance().save(
				AccountManager.getInstance().getCurrentUserInfo().userName,
				orderBean.product_id
		);
		EventBus.getDefault().post(new FlowBuyFailAndGoCommonPayEvent(orderBean));
	}

	/**
	 * Fetches the signed parameters for the WEIXIN app payment; all six fields must be non-empty
	 * or the call fails. Success only hands them to WXPlatform.pay and stays registered, since the
	 * outcome arrives later as a WXPayEvent.
	 */
	public void N60A8() {
		N60A8WeiXinPayAppPay n60A8WeixinpayAppPay = new N60A8WeiXinPayAppPay(orderBean);
		n60A8WeixinpayAppPay.setTag(VIPRequestManager.TAG);
		n60A8WeixinpayAppPay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A8WeiXinPayAppPay.Response>() {
			@Override
			public void onDeliverSuccess(N60A8WeiXinPayAppPay.Response response) {
				if (activity == null || activity.isFinishing() || response == null || response.pay_order == null || TextUtils.isEmpty(response.partnerId) ||
						TextUtils.isEmpty(response.prepayId) || TextUtils.isEmpty(response.nonceStr) || TextUtils.isEmpty(response.timeStamp) || TextUtils.isEmpty(response.packageValue) || TextUtils.isEmpty(response.sign)) {
					onDeliverError(new Exception("订单信息异常"));
					return;
				}
				if (payType == PayType.WEIXIN) {
					showMessage(R.string.txt_link_to_weixin);

					WXPlatform.getInstance().pay(App.instance, response.partnerId, response.prepayId, response.nonceStr, response.timeStamp, response.packageValue, response.sign);
				}
			}

			@Override
			public void onDeliverError(Exception error) {
				endPay();
				showMessage(R.string.txt_pay_fail);
			}
		});
		APIManager.getInstance().execute(n60A8WeixinpayAppPay);
	}

	/**
	 * Fetches TONGLIAN pay data, turns it into JSON with PaaCreator.randomPaa and launches
	 * APPayAssistEx; the outcome comes back through the host activity's result, which the host has
	 * to pass to payActivityResult.
	 */
	public void N60A26() {
		N60A26TLPay n60A26TLPay = new N60A26TLPay(orderBean);
		n60A26TLPay.setTag(VIPRequestManager.TAG);
		n60A26TLPay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A26TLPay.Response>() {
			@Override
			public void onDeliverSuccess(N60A26TLPay.Response response) {
				// A finishing activity is routed to onDeliverError so that endPay still runs and
				// the back button is re-enabled.
				if (payType == PayType.TONGLIAN && activity != null && !activity.isFinishing()) {
					showMessage(R.string.txt_link_to_tl);
					JSONObject js = PaaCreator.randomPaa(response);
					APPayAssistEx.startPay(activity, js.toString(), "00");
				} else {
					onDeliverError(new Exception("activity is destory"));
					return;
				}
			}

			@Override
			public void onDeliverError(Exception error) {
				endPay();
				showMessage(R.string.txt_pay_fail);
			}
		});
		APIManager.getInstance().execute(n60A26TLPay);
	}

	/**
	 * Queries the order status by pay_order_id. Status 310001 is handled as paid and leads to
	 * refreshToken, 310002 as failed; any other status, missing data or a request error goes to
	 * onDeliverError, which retries.
	 */
	public void N60A13() {
		N60A13BusinessStatusQuery n60A13BusinessStatusQuery = new N60A13BusinessStatusQuery(orderBean.pay_order_id);
		n60A13BusinessStatusQuery.setTag(VIPRequestManager.TAG);
		n60A13BusinessStatusQuery.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A13BusinessStatusQuery.Response>() {
			@Override
			public void onDeliverSuccess(N60A13BusinessStatusQuery.Response response) {
				if (activity == null || activity.isFinishing() || response == null || response.data == null || TextUtils.isEmpty(response.data.status)) {
					onDeliverError(new Exception(""));
					return;
				}
				if ("310001".equals(response.data.status)) {
					progressView.dismiss();
					progressView.show(R.string.txt_pay_success_refresh_user_info);
					refreshToken();
					endPay();
				} else if ("310002".equals(response.data.status)) {
					endPay();
					showMessage(R.string.txt_pay_fail);
				} else {
					onDeliverError(new Exception(""));
					return;
				}
			}

			@Override
			public void onDeliverError(Exception error) {
				// poll the order status again, up to 10 more times
				if (activity != null && !activity.isFinishing() && pollingCount++ < 10) {
					// pollingCount is post-incremented in the condition, so failures seen at
					// counts 0 through 9 retry and the eleventh failure, at count 10, ends the
					// payment with an error message.
					progressView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Rechecked because the activity may finish during the 2-second delay.
							if (activity != null && !activity.isFinishing()) {
								N60A13();
							}
						}
					}, 2000);
				} else {
					endPay();
					showMessage(R.string.txt_check_order_info_err);
				}
			}
		});
		APIManager.getInstance().execute(n60A13BusinessStatusQuery);
	}

	/**
	 * Reloads the token and user level after a successful payment. Only result.state 300000 counts
	 * as success; then the token and level fields are stored, isVIP is derived and
	 * RefreshTokenEvent is posted. Both outcomes show a message and, 2 seconds later, dismiss it
	 * and finish the activity when needCloseAfterFinish is set.
	 */
	private void refreshToken() {
		N215A5RefreshToken n215A5RefreshToken = new N215A5RefreshToken();
		n215A5RefreshToken.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215A5RefreshToken.Response>() {
			@Override
			public void onDeliverSuccess(N215A5RefreshToken.Response response) {
				progressView.dismiss();
				if (response == null || response.result == null || !"300000".equals(response.result.state)) {
					onDeliverError(new Exception("refresh token data is error"));
					return;
				}
				if (response.auth != null) {
					AccountManager.getInstance().updateToken(response.auth.web_token, response.auth.expires_in,
							response.auth.refresh_time);
				}
				if (response.user != null) {
					UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
					userInfo.user_level = response.user.user_level;
					// isVIP becomes the string true only when user_level converts to an integer
					// above 0; for example level 2 gives true and level 0 gives false.
					userInfo.isVIP = (BaseUtils.string2Int(userInfo.user_level, 0) > 0 ? "true" : "false");
					userInfo.user_level_begin_time = response.user.user_level_begin_time;
					userInfo.user_level_end_time = response.user.user_level_end_time;
					AccountManager.getInstance().userLogin(userInfo, false);
				}
				EventBus.getDefault().post(new RefreshTokenEvent(response));
				progressView.show(App.instance.getString(R.string.pay_result_success));
				progressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activity != null && !activity.isFinishing()) {
							progressView.dismiss();
							if (needCloseAfterFinish) {
								activity.finish();
							}
						}
					}
				}, 2000);


			}

			@Override
			public void onDeliverError(Exception error) {
				progressView.dismiss();
				progressView.show(R.string.txt_pay_success_refresh_user_info_error);
				progressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activity != null && !activity.isFinishing()) {
							progressView.dismiss();
							if (needCloseAfterFinish) {
								activity.finish();
							}
						}
					}
				}, 2000);

			}
		});
		APIManager.getInstance().execute(n215A5RefreshToken);
	}

	/**
	 * Handles the TONGLIAN result for request code 1356 only and ignores other codes. endPay runs
	 * first whatever the outcome. Success requires the result extra to be JSON whose
	 * allinpay_pay_res equals allinpay_pay_success; a missing extra, another value or a JSON error
	 * counts as failure, and resultCode is not consulted.
	 */
	public void payActivityResult(int requestCode, int resultCode, Intent data) {
		if (1356 == requestCode) {
			endPay();
			boolean success = false;

			if (data != null && data.getExtras() != null && data.getExtras().getString("result") != null) {
				try {
					JSONObject result = new JSONObject(data.getExtras().getString("result"));
					String payRes = result.getString("allinpay_pay_res");
					if (payRes != null && payRes.equals("allinpay_pay_success")) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
			if (success) {
				BigDataManager.reportPay(2, PagePathType.p_vip.name(), orderBean);
				progressView.dismiss();
				progressView.show(R.string.txt_check_order_info);
				// A successful result still goes through the server status query before the
				// account is refreshed.
				N60A13();
			} else {
				BigDataManager.reportPay(3, PagePathType.p_vip.name(), orderBean);
				showMessage(R.string.txt_pay_fail);
			}
		}
	}

	/**
	 * Replaces whatever progressView shows with the message and hides it 2 seconds later unless
	 * the activity is finishing by then.
	 */
	public void showMessage(String errorMessage) {
		progressView.dismiss();
		progressView.show(errorMessage);
		progressView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity != null && !activity.isFinishing()) {
					progressView.dismiss();
				}
			}
		}, 2000);
	}

	/**
	 * Same as the String overload, but resolves the resource through App.instance rather than the
	 * activity.
	 */
	public void showMessage(int errorMessageId) {
		progressView.dismiss();
		progressView.show(App.instance.getString(errorMessageId));
		progressView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity != null && !activity.isFinishing()) {
					progressView.dismiss();
				}
			}
		}, 2000);
	}

	private void resetData() {
		pollingCount = 0;
		setReceivedResult(false);
	}

	public void setReceivedResult(boolean receivedResult) {
		this.isReceivedResult = receivedResult;
	}

	public boolean isReceivedResult() {
		return isReceivedResult;
	}

	/**
	 * The registration check lets endPay run when the controller is already unregistered, which
	 * happens when several failure steps each call it.
	 */
	public void endPay() {
		//复用某些Activity如果有返回按钮，则不能随意退出
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (activity instanceof VIPActivity)
			((VIPActivity) activity).setEnableBackBtn(true);
	}

}
