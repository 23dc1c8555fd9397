/*
 * Counts down the seconds until a flow event starts, then lets the user claim it through two
 * chained requests. onCreate reads the extras FlowEventsJoinActivity sets; a positive outTime
 * starts a Timer that ticks every second on the UI thread until the start panel appears. The start
 * button posts a check and, only when the user has not claimed this month, addFlow posts the claim
 * with the same params map and shows the full panel or a success screen.
 */
package com.valsarex.kanku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bralarex.common.Http;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.entity.FXJson;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FlowEventsNowActivity extends
		CommonActivity<FlowEventsNowActivity> {
	String login_phone;
	String flow_phone;
	String flow_events_info_id;
	int outTime;
	/**
	 * Timer runs its tasks on its own thread; onDestroy cancels it so no tick touches views after
	 * the activity ends.
	 */
	Timer timer = new Timer();
	/**
	 * One params map is built at creation and reused: each start tap overwrites the same keys, and
	 * addFlow posts that map unchanged.
	 */
	Map params=Http.initParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_events_now);
		initText();
		initAction();
		login_phone = requestIntent.getExtras().getString("login_phone");
		flow_phone = requestIntent.getExtras().getString("flow_phone");
		flow_events_info_id = requestIntent.getExtras().getString(
				"flow_events_info_id");
		// Bundle.getInt returns 0 for a missing outTime, which goes straight to the start panel.
		outTime = requestIntent.getExtras().getInt("outTime");
		if (outTime <= 0) {
			toShowPanel(R.id.startFlowPanel);
		} else {
			formatToView();
			// count down once per second until the event starts
			TimerTask task = new TimerTask() {
				public void run() {
					// Ticks run on the timer thread, so the decrement and view changes are posted
					// to the UI thread; the timer is cancelled once outTime reaches 0.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							outTime = outTime - 1;
							if (outTime <= 0) {
								timer.cancel();
								toShowPanel(R.id.startFlowPanel);
							} else {
								formatToView();
							}
						}
					});
				}
			};
			timer.schedule(task, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	public void initText() {
		setTextViewUKIJTuT(R.id.head_title, R.string.flow_events_now_title);
	}

	public void initAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlowEventsNowActivity.this.onBackPressed();
			}
		});

		findViewById(R.id.startFlowBtn).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						open(FlowEventsNowActivity.this);
						params.put("login_phone", login_phone);
						// The entered number is sent under both mobile and flow_phone.
						params.put("mobile", flow_phone);
						params.put("flow_phone", flow_phone);
						params.put("flow_events_info_id",
								flow_events_info_id);
						post(getRes(R.string.flow_check_url), params,
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										FXJson jsonResult = new FXJson(msg);
										if (jsonResult
												.getBoolean("hasThisMonth")) {
											// close is called only on this branch; otherwise the
											// dialog opened above stays until addFlow's response
											// handler calls close.
											close();
											showToastBlack(getRes(R.string.flow_this_month_msg));
										} else {
											addFlow();
										}
									}
								});
					}
				});
	}

	public void addFlow() {

		post(getRes(R.string.flow_add_url), params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FXJson resultCheck = new FXJson(msg);
				close();
				int flowType = resultCheck.getInt("flowType");
				// flowType 0 and 2 both show the full panel, 1 opens the success screen, and any
				// other value leaves the screen unchanged.
				switch (flowType) {
				case 0:
					toShowPanel(R.id.flowNumFullPanel);
					break;
				case 1:
					pushActivity(FlowNowSuccessActivity.class);
					break;
				case 2:
					toShowPanel(R.id.flowNumFullPanel);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * All three panels are hidden before the requested one is shown, so at most one of them is
	 * visible afterwards.
	 */
	public void toShowPanel(int id) {
		getView(R.id.timeOutPanel).setVisibility(View.GONE);
		getView(R.id.flowNumFullPanel).setVisibility(View.GONE);
		getView(R.id.startFlowPanel).setVisibility(View.GONE);
		getView(id).setVisibility(View.VISIBLE);
	}

	public void formatToView() {
		// Example: outTime 3725 gives 3725/3600 = 1 hour, 3725%3600 = 125 and 125/60 = 2 minutes,
		// 3725%60 = 5 seconds, shown as 01:02:05; hours above 99 print more than two digits.
		int hh = outTime / 3600;
		int mm = outTime % 3600 / 60;
		int ss = outTime % 60;
		String formatTime = String.format("%02d:%02d:%02d", hh, mm, ss);
		getTextView(R.id.flowEventTimeOut).setText(formatTime);
	}
}
