/*
 * Hosts the app's four main pages in a ViewPager kept in step with a RadioGroup of tab buttons,
 * opening on the page at index 3. Start-up runs in a fixed order from startLoadData: label the
 * tabs, look up views, attach the adapter and bind MessageService, wire listeners, select a tab,
 * start an update check, and possibly warn about a non-Wi-Fi connection. Settings in
 * SystemSetDBHelper decide whether the update check runs, whether the message service stays bound
 * and how the network warning behaves. The back key asks for confirmation before clearing
 * downloads and ending the process.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.custom.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.DownloadUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.fragment.ChannelCategoryFragment;
import com.valsarex.kanku.fragment.IndexCommendFragment;
import com.valsarex.kanku.fragment.LiveFragment;
import com.valsarex.kanku.fragment.UserCenterFragment;
import com.valsarex.kanku.service.MessageService;
import com.valsarex.kanku.util.UmengUtil;
import com.valsarex.kanku.uygur.BasicToEnlarge;

public class MainActivity extends FragmentActivity{
	private static final String TAG = MainActivity.class.getSimpleName();
	private SystemSetDBHelper systemSetDBHelper = SystemSetDBHelper
			.getHelper(this);
	private Activity activity;

	/**
	 * Only its length is read, by the adapter's getCount, so its four entries fix the page count.
	 * It must be filled before the adapter is attached.
	 */
	public String[] tabTitle;
	private RadioGroup rg_nav_content;
	private ViewPager mViewPager;
	private TabFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_main);
		activity = this;
		this.startLoadData();
		UmengUtil.initShare(this);
	
		Intent intent=new Intent();
	}

	/**
	 * Order matters: tabTitle is filled before initView creates the adapter, and findViewById runs
	 * before initView and setCurrentItem. setListener runs before setCurrentItem so that checking
	 * a button also drives the pager.
	 */
	public void startLoadData() {

		tabTitle = new String[] { getResources().getString(R.string.main_fenlei),
				getResources().getString(R.string.main_tuijian), getResources().getString(R.string.main_live),
				getResources().getString(R.string.main_zhongxin) };
		// Button labels are set separately from tabTitle, whose order differs. Only the button ids
		// decide which page a button opens.
		setTextViewUKIJTuT(R.id.main1, R.string.main_zhongxin);
		setTextViewUKIJTuT(R.id.main2, R.string.main_fenlei);
		setTextViewUKIJTuT(R.id.main3, R.string.main_live);
		setTextViewUKIJTuT(R.id.main4, R.string.main_tuijian);
		findViewById();
		initView();
		setListener();
		setCurrentItem(3);
		initSQLCache();
		startNetShow();
	}

	/**
	 * 检查版本更新；开启7天提示时，距上次提示满7天才检查
	 */
	private void initSQLCache() {
		// With 7_tip set to "true", the check runs only when 7_tip_time lies at least 604,800,000
		// ms (7 × 24 × 60 × 60 × 1000, within int range) in the past. For example, a stored
		// 1,000,000 first allows a check at 605,800,000. A blank time skips the check, and any
		// other 7_tip value checks on every start.
		if (systemSetDBHelper.get("7_tip").equals("true")) {

			String timeTip = systemSetDBHelper.get("7_tip_time");
			if (StringUtils.isNotBlank(timeTip)) {
				long tipTimeLong = Long.parseLong(timeTip);
				long nowTime = System.currentTimeMillis();
				if (tipTimeLong + 1 * 7 * 24 * 60 * 60 * 1000 <= nowTime) {
					// 7天提示
					final Handler handler = SetActivity
							.checkUpdate(activity, false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								PackageManager packageManager = getPackageManager();
								PackageInfo packInfo = packageManager
										.getPackageInfo(getPackageName(), 0);
								String version = packInfo.versionName;
								Message message = SetActivity.checkUpdateNet(
										activity, version);
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}

		} else {
			// Same worker as above, run on every start when the seven-day setting is not "true".
			final Handler handler = SetActivity.checkUpdate(activity, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								getPackageName(), 0);
						String version = packInfo.versionName;
						Message message = SetActivity.checkUpdateNet(activity,
								version);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Keeps the tabs in step with swipes by clicking the button at the same child
				// index, so the RadioGroup's children must be in page order.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position)
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						int pageCurrentItem = 0;

						// Maps button ids to pages, main1 to 0 through main4 to 3. An unknown id
						// falls back to page 0.
						switch (checkedId) {
						case R.id.main1:
							pageCurrentItem = 0;
							break;

						case R.id.main2:
							pageCurrentItem = 1;
							break;

						case R.id.main3:
							pageCurrentItem = 2;
							break;

						case R.id.main4:
							pageCurrentItem = 3;
							break;
						}
						mViewPager.setCurrentItem(pageCurrentItem);
					}
				});
	}

	private void initView() {
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// A limit of 8 is above the four pages, so no page is destroyed once it has been created.
		mViewPager.setOffscreenPageLimit(8);
		// Build.VERSION.SDK holds the API level as a string. Over-scroll is turned off from
		// Gingerbread on.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
			mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		bindService();
	}

	/**
	 * Binds MessageService when receive_msg is blank or "true". isBindService records the binding,
	 * so onResume and onDestroy only unbind what was bound, and onResume does not bind a second
	 * time after onCreate.
	 */
	private void bindService() {
		try {
			String pushMsg = systemSetDBHelper.get("receive_msg");
			if (StringUtils.isBlank(pushMsg)
					|| pushMsg.equals("true")) {
				Intent intent = new Intent(MainActivity.this,
						MessageService.class);
				serviceConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

					}

					@Override
					public void onServiceDisconnected(ComponentName componentName) {

					}
				};
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				isBindService = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it is shared by every instance. Both the exit dialog and the network dialog are
	 * stored here.
	 */
	private static Dialog dialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 注意这里，该方法下方有一个suppter.onKeyDown(keyCode, event)方法
		String message = getString(R.string.close_main_desc);
		// While any download handler is registered, the default close message is replaced by a
		// different fixed text.
		if (DownloadUtils.allDownloadhandler.size() > 0) {
			message = "\u06cb\u0649\u062f\u0649\u064a\u0648\u0646\u0649 \u0686\u06c8\u0634\u06c8\u0631\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0686\u0649\u0643\u0649\u0646\u06d5\u0645\u0633\u0649\u0632\u061f";
		}
		// The back key is consumed by returning true, so it never finishes the activity directly.
		// Leaving only happens through the dialog's negative button, which clears downloads,
		// broadcasts "finish", finishes the activity and ends the process. Other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 弹出该对话框
			// 创建一个Dialog

			final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					activity);
			customBuilder
					.setTitle(activity.getResources().getString(
							R.string.close_main_tip))
					.setMessage(message)
					.setNegativeButton(
							activity.getResources().getString(
									R.string.collect_delete_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DownloadUtils.clearDownload();
									dialog.dismiss();
									getApplicationContext().sendBroadcast(new Intent("finish"));
									 finish(); 
									 System.exit(0);
								}
							})
					.setPositiveButton(
							activity.getResources().getString(
									R.string.collect_delete_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = customBuilder.create();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViewById() {
		rg_nav_content = ((RadioGroup) findViewById(R.id.rg_nav_content));
		mViewPager = ((ViewPager) findViewById(R.id.mViewPager));
	}

	/**
	 * Checks the matching button and moves the pager. Indexes outside 0 to 3 check main1 but still
	 * pass the raw index to the pager.
	 */
	private void setCurrentItem(int index) {
		int mainChecked = R.id.main1;
		switch (index) {
		case 0:
			mainChecked = R.id.main1;
			break;
		case 1:
			mainChecked = R.id.main2;
			break;
		case 2:
			mainChecked = R.id.main3;
			break;
		case 3:
			mainChecked = R.id.main4;
			break;
		}
		rg_nav_content.check(mainChecked);
		mViewPager.setCurrentItem(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads receive_msg on each return to the foreground. "false" unbinds an existing
		// binding, and any other value binds if not already bound.
		if (systemSetDBHelper.get("receive_msg").equals("false")) {
			if(serviceConnection!=null&&isBindService){
				unbindService(serviceConnection);
				isBindService = false;
			}
		} else {
			try {
				if(!isBindService){
					bindService();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when an active network exists and its type is Wi-Fi; no active network gives
	 * false.
	 */
	public boolean isWifi() {
		boolean wifi = true;
		ConnectivityManager connectMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				;
			else {
				wifi = false;
			}
		} else {
			wifi = false;
		}
		return wifi;
	}

	protected boolean NetWorkStatue() {
		boolean netSatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null)
			netSatus = cwjManager.getActiveNetworkInfo().isAvailable();
		return netSatus;
	}

	/**
	 * Only an available non-Wi-Fi connection leads to a net_tip check. A value of "1" shows the
	 * warning unless net_tip_one_ok is already "1", then sets that marker so later runs skip it. A
	 * value of "3" shows the warning every time, and other values show nothing.
	 */
	private void startNetShow() {

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				 if (NetWorkStatue()) {
				 if (!isWifi()) {
				 String netTip = systemSetDBHelper.get("net_tip");
				
				 if (netTip.equals("1")) {
				 String net_tip_one_ok = CommonActivity.fromMemory("net_tip_one_ok",activity);
				 if (!"1".equals(net_tip_one_ok)) {
				 showNet();
				 }
				 CommonActivity.toMemory("net_tip_one_ok", "1",activity);
				 } else if (netTip.equals("3")) {
				 showNet();
				 }
				 }
				 }
			}
		});
	}

	/**
	 * The negative button only closes the dialog. The positive button ends the process at once
	 * with System.exit.
	 */
	private void showNet() {

		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(getResources().getString(R.string.net_tip))
				.setMessage(getResources().getString(R.string.net_desc))
				.setNegativeButton(
						activity.getResources().getString(
								R.string.collect_delete_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.collect_delete_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								System.exit(0);
							}
						});

		dialog = customBuilder.create();

		dialog.show();
	}

	private SystemSetDBHelper dBHelper;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when a binding was made and recorded in isBindService.
		if (serviceConnection != null && isBindService) {
			unbindService(serviceConnection);
			isBindService = false;
		}
		super.onDestroy();
	}

	public void autoLogin() {
		dBHelper = SystemSetDBHelper.getHelper(this);
		dBHelper.get("userName");
		dBHelper.get("password");
	}

	/**
	 * Missing views are skipped, and any exception from font loading or text conversion is
	 * swallowed.
	 */
	public void setTextViewUKIJTuT(int id, String text) {
		try {
			TextView textViewOut = (TextView) findViewById(id);
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(getAssets(),
						"Fonts/UKIJTuT.ttf"));
				textViewOut.setText(new BasicToEnlarge(text).ToEnlarge());
			}
		} catch (Exception e) {
		}
	}

	public void setTextViewUKIJTuT(int id, int stringId) {
		setTextViewUKIJTuT(id, getResources().getString(stringId));
	}

	boolean isBindService = false  ;
	private ServiceConnection serviceConnection = null;

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft;
			switch (position) {
			case 0:
					ft = new UserCenterFragment();
				break;
			case 1:
					ft = new ChannelCategoryFragment();
				break;
			case 2:
					ft = new LiveFragment();
					break;
			case 3:
				ft = new IndexCommendFragment();
			break;
			default:
				ft = new IndexCommendFragment();
				break;
			}
			return ft;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Returning POSITION_NONE makes the ViewPager treat every page as gone whenever the data
		 * set changes, so pages are re-instantiated instead of kept in place.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Four, the length of tabTitle.
			return tabTitle.length;
		}
	}

}
