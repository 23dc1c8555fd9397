/*
 * Base activity that the app's screens extend. onCreate resolves the shared request URL prefix and
 * copies the launching intent and its extras into requestIntent and requestBundle. It also builds
 * a static handler that turns posted bundles into toasts, and registers a "finish" receiver so
 * that closeApp can end every open screen with one broadcast. Each network helper starts its own
 * thread, sends the request, wraps the reply in FXJson and delivers its string under "result" to
 * the caller's Handler, then closes the progress dialog. Preference storage, font-styled toasts,
 * view lookups and screen navigation share static state across all subclasses.
 */
package com.valsarex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarex.common.Http;
import com.custom.WaitDialog;
import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.utils.HttpUpload;
import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用activity
 */
public class CommonActivity<E> extends Activity {

	/**
	 * Returns the platform API level of the running device.
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Package whose installed version getVersionCode and getVersionName read.
	 */
	private static final String packageStr = "com.valsarex.kanku";

	/**
	 * Static, so it holds the handler built by the most recently created screen; showToast(String,
	 * boolean) posts through it, and the toast it shows uses that screen as its context.
	 */
	private static Handler servletHandler = null;

	/**
	 * Name of the SharedPreferences file that both toMemory and both fromMemory methods use, so
	 * values written by either form are read back by either.
	 */
	private static final String MEMORY_KEY = "kanku";

	/**
	 * Cached result of deviceUUID, shared by all screens once first computed.
	 */
	private static String deviceUUID;

	/**
	 * Prefix that getUrl puts before each resource string; set from R.string.domain_url by the
	 * first onCreate that finds it null or blank, then kept for every later screen.
	 */
	private static String domain_url;

	/**
	 * Last toast shown by the servlet handler, kept so it can be cancelled when the next one
	 * arrives.
	 */
	private static Toast alert;

	/**
	 * Launching intent, reused by pushActivity and shiftActivity, so extras received on entry are
	 * carried on to the next screen.
	 */
	protected Intent requestIntent;

	protected Bundle requestBundle;

	/**
	 * One dialog shared across screens; showProgressDialog replaces it, closeProgressDialog and
	 * onPause dismiss it.
	 */
	private static Dialog progressDialog;

	/**
	 * Receivers this screen registered through initBroadcast; onDestroy unregisters each one still
	 * listed.
	 */
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A blank or missing prefix is reloaded from resources; a value already set is kept as it
		// is.
		domain_url = domain_url == null || "".equals(domain_url.trim())
				? getResources().getString(R.string.domain_url)
				: domain_url;

		// to initiation -----------------------------> 初始化activity状态
		// 取得页面跳转数据
		this.requestIntent = getIntent();
		// Empty fallbacks let pushActivity, shiftActivity and the tab code read and extend these
		// without null checks.
		this.requestIntent = this.requestIntent == null ? new Intent()
				: this.requestIntent;
		this.requestBundle = this.requestIntent.getExtras() != null ? this.requestIntent
				.getExtras() : new Bundle();

		// 设定与异步线程数据传递关系disp
		servletHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Bundles come from showToast(String, boolean): "closeDialog" chooses whether the
				// progress dialog is dismissed first and "msg" is the text; a missing
				// "closeDialog" reads as false.
				Bundle b = msg.getData();

				// 关闭异步线程，关闭dialog
				boolean closeDialog = b.getBoolean("closeDialog");
				String msgStr = b.getString("msg");

				// 处理数据
				if (closeDialog) {
					closeProgressDialog();
				}

				// 打印MSG信息
				if (alert != null) {
					alert.cancel();
				}
				alert = Toast
						.makeText(CommonActivity.this, msgStr, Toast.LENGTH_SHORT);
				alert.show();
			}
		};

		// 设定广播事件
		initBroadcast("finish", new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself and leaves the list before finishing, so the
				// loop in onDestroy does not unregister it a second time, which would throw
				// IllegalArgumentException.
				if ("finish".equals(intent.getAction())) {
					getApplicationContext().unregisterReceiver(this);// 不需要再注销广播了
					receivers.remove(this);
					// 退出activity
					finish();
				}
			}
		});
	}

	/**
	 * 初认广播注册信息
	 * 
	 * @param action
	 * @param broadcastReceiver
	 */
	protected void initBroadcast(String action,
			BroadcastReceiver broadcastReceiver) {
		// Registers on the application context, not on this activity. Any unregister call must use
		// getApplicationContext() as well; onDestroy unregisters those still registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		getApplicationContext().registerReceiver(broadcastReceiver, filter);
		// Recorded so onDestroy can unregister it; registering the same action twice adds two
		// receivers and two list entries.
		receivers.add(broadcastReceiver);
	}

	/**
	 * 发送广播信息
	 * 
	 * @param action
	 */
	protected void doBroadcast(String action) {
		// The broadcast goes through the application context, so any receiver registered with
		// initBroadcast in any open screen hears it; sending "finish" ends all of them.
		getApplicationContext().sendBroadcast(new Intent(action));
	}

	/**
	 * Sets the action on the caller's intent, replacing any action it had, so extras travel with
	 * the broadcast.
	 */
	protected void doBroadcast(String action, Intent intent) {
		intent.setAction(action);
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 退出app
	 */
	protected void closeApp() {
		// 退出所有的activity
		doBroadcast("finish");
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	protected int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(packageStr, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 取得设备id，修正有些设备通过android_id不能取得设备id问题
	 * 
	 * @return
	 */
	protected String deviceUUID() {
		// Computed once and cached in the static field. Order: a UUID saved earlier in
		// device_id.xml; otherwise one derived from ANDROID_ID unless it is null or equals the
		// constant below; otherwise one derived from the telephony device id; otherwise a random
		// UUID. A newly derived or random value is saved so later launches return the same id.
		if (deviceUUID == null) {
			final String PREFS_FILE = "device_id.xml";
			final String PREFS_DEVICE_ID = "device_id";
			final SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			final String id = prefs.getString(PREFS_DEVICE_ID, null);

			java.util.UUID uuid = null;
			if (id != null) {
				// UUID.fromString throws IllegalArgumentException if the stored text is not in
				// UUID form.
				uuid = java.util.UUID.fromString(id);
			} else {
				final String androidId = Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID);
				// 先取得设备id，没有取到就取手机串番，还没有就生成一个
				try {
					if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
						// nameUUIDFromBytes is deterministic, so the same id string always maps to
						// the same UUID.
						uuid = java.util.UUID.nameUUIDFromBytes(androidId
								.getBytes("utf8"));
					} else {
						final String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
						uuid = deviceId != null ? java.util.UUID
								.nameUUIDFromBytes(deviceId.getBytes("utf8"))
								: java.util.UUID.randomUUID();
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// 取得一个串番，写到一个文件
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString())
						.commit();
			}
			// Every path above either sets uuid or throws, so the cache is filled whenever this is
			// reached.
			if (uuid != null) {
				deviceUUID = uuid.toString();
			}
		}
		return deviceUUID;
	}

	/**
	 * post http
	 * 
	 * @param urlOrKey
	 *            网络地址或者key
	 * @param params
	 *            参数
	 * @param success
	 *            请求成功返回运行
	 */
	protected void post(final String urlOrKey, final Map<String, Object> params,
			final Handler success) {

		// Runs the request on a new thread; the handler gets one message whose data holds
		// "result", the FXJson string of the reply. With a null handler the result is dropped but
		// the dialog is still closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FXJson result = new FXJson(Http.POST(urlOrKey, params));
				Bundle b = new Bundle();
				b.putString("result", result.toString());
				CommonActivity.this.successHandler(success, b);
				// 关闭对话框
				CommonActivity.this.closeProgressDialog();
			}
		}).start();
	}

	/**
	 * Works like post but sends through HttpUpload and reports progress: each speed callback posts
	 * a message with what 0x0c and the speed in arg1 to the same handler. The final result arrives
	 * with what 0 and data "result", so the handler must tell them apart. success must not be
	 * null, since the progress callback uses it directly.
	 */
	protected void upload(final String urlOrKey, final Map<String, Object> params, final Handler success) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultJson = HttpUpload.UPLOAD(urlOrKey, params, new OnUpLoadListener() {
					@Override
					public void uploadSpeed(int speed) {
						Message msg = success.obtainMessage();
						msg.what = 0x0c;
						msg.arg1 = speed;
						success.sendMessage(msg);
					}
				});
				FXJson result = new FXJson(resultJson);
				Bundle b = new Bundle();
				b.putString("result", result.toString());
				CommonActivity.this.successHandler(success, b);
				// 关闭对话框
				CommonActivity.this.closeProgressDialog();
			}
		}).start();
	}

	/**
	 * post http to SH interface
	 * 
	 * @param urlOrKey
	 * @param params
	 * @param success
	 * @param hasToken
	 */
	protected void postSH(final String urlOrKey,
			final Map<String, Object> params, final Handler success,
			final boolean hasToken) {
		// Starts from Http.initParams and overlays the caller's params, so the caller's keys win
		// over the defaults; with hasToken a token fetched for the same url is added last. The
		// reply is delivered as in post.
		new Thread(new Runnable() {// 激活一个新的线程

					@Override
					public void run() {
						Map<String, Object> paramsTemp = Http.initParams();
						paramsTemp.putAll(params);
						if (hasToken) {
							String token = "";
							try {
								// If the token request throws IOException, the error is shown and
								// nothing is sent. The token also replaces any "token" the caller passed.
								token = InterfaceUtils.getToken(urlOrKey);
							} catch (IOException e) {
								CommonActivity.this.showToast(String.valueOf(e.getMessage()), true);
								return;
							}
							paramsTemp.put("token", token);
						}
						// 处理http连接
						FXJson result = new FXJson(Http.httpPostToSH(urlOrKey,
								paramsTemp));

						// 处理数据
						Bundle b = new Bundle();
						b.putString("result", result.toString());
						CommonActivity.this.successHandler(success, b);
						// 关闭对话框
						CommonActivity.this.closeProgressDialog();
					}
				}).start();
	}

	/**
	 * get http to SH interface
	 * 
	 * @param urlOrKey
	 * @param params
	 * @param success
	 * @param hasToken
	 */
	protected void getSH(final String urlOrKey,
			final Map<String, Object> params, final Handler success,
			final boolean hasToken) {
		// Same flow as postSH, including token handling, but the request goes through
		// Http.httpGetToSH.
		new Thread(new Runnable() {// 激活一个新的线程

					@Override
					public void run() {
						Map<String, Object> paramsTemp = Http.initParams();
						paramsTemp.putAll(params);
						if (hasToken) {
							String token = "";
							try {
								token = InterfaceUtils.getToken(urlOrKey);
							} catch (IOException e) {
								CommonActivity.this.showToast(String.valueOf(e.getMessage()), true);
								return;
							}
							paramsTemp.put("token", token);
						}

						FXJson result = new FXJson(Http.httpGetToSH(urlOrKey,
								paramsTemp));

						// 处理数据
						Bundle b = new Bundle();
						b.putString("result", result.toString());
						CommonActivity.this.successHandler(success, b);
						// 关闭对话框
						CommonActivity.this.closeProgressDialog();
					}
				}).start();
	}

	// 前后两个方法的处理
	private void successHandler(Handler success, Bundle b) {
		// Shared delivery step for the request methods: the bundle is sent in one message, which
		// runs on the handler's own thread; a null handler drops the result.
		if (success != null) {
			// 处理数据
			Message msg = success.obtainMessage();
			msg.setData(b);
			success.sendMessage(msg);
		}
	}

	/**
	 * 取版本名
	 * 
	 * @return
	 */
	protected String getVersionName() {
		// Default returned when the package lookup fails.
		String versionName = "1.0.0";
		try {
			versionName = getPackageManager().getPackageInfo(packageStr, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 取得资源信息--------------------------
	 * 
	 * @param key
	 *            string值
	 * @return
	 */
	public String getRes(int key) {
		return getResources().getString(key);
	}

	/**
	 * 取得资源请求url
	 * 
	 * @param key
	 *            string值
	 * @return
	 */
	public String getUrl(int key) {
		// Joins with no separator added, so the prefix "a/" and the resource "b" give "a/b".
		return domain_url + getRes(key);
	}

	/**
	 * 打开进度提示框
	 */
	protected void showProgressDialog(String message) {
		// A dialog that is still showing is dismissed before the new one is created, so only one
		// shared dialog is visible; either way the new dialog belongs to this screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();

			progressDialog =
			// 载入动画对话框
			WaitDialog.show(this, message, true, true);

		} else {
			progressDialog =
			// 载入动画对话框
			WaitDialog.show(this, message, true, true);
		}
		// Lets the back key cancel the dialog.
		progressDialog.setCancelable(true);
	}

	/**
	 * 关闭进度提示框
	 */
	protected void closeProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden, so it can be called
		// repeatedly, as the request threads and onPause do.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 判断网络连接状况-------------------------------------
	 * 
	 * @return true 用户打开他的网络连接 false 用户关闭他的网络连接
	 */
	protected boolean NetWorkStatue() {
		// True only when an active network exists and reports itself available; no active network
		// gives false.
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		return netStatus;

	}

	/**
	 * 网络异常警告
	 * 
	 * @return true 用户打开他的网络连接 false 用户关闭他的网络连接
	 */
	protected boolean NetWorkCrimpAlert() {
		// Returns the same value as NetWorkStatue and shows nothing.
		boolean netStatus = NetWorkStatue();
		return netStatus;
	}

	/**
	 * 私有数据写入
	 * 
	 * @param key
	 *            键
	 * @param message
	 *            值
	 */
	public void toMemory(String key, String message) {
		// SharedPreferences是一个轻量级的存储类，用来保存应用的一些常用配置，比如Activity状态，Activity
		// 暂停或者退出时将数据存储到SharedPreferences中，当Activity重载时，然后再通过
		// SharedPreferences将数据取出。

		// 获得实例对象
		SharedPreferences preferences = getSharedPreferences(MEMORY_KEY, Context.MODE_PRIVATE);
		// 取得编辑对象
		SharedPreferences.Editor editor = preferences.edit();
		// 取得目标对象
		editor.putString(key, message);
		// 提交
		editor.commit();
	}
	

	/**
	 * Static form for callers that are not CommonActivity; it writes to the same preferences file,
	 * and commit writes synchronously.
	 */
	public static void toMemory(String key, String message, Activity activity) {
		// SharedPreferences是一个轻量级的存储类，用来保存应用的一些常用配置，比如Activity状态，Activity
		// 暂停或者退出时将数据存储到SharedPreferences中，当Activity重载时，然后再通过
		// SharedPreferences将数据取出。

		// 获得实例对象
		SharedPreferences preferences = activity.getSharedPreferences(MEMORY_KEY,
				Context.MODE_PRIVATE);
		// 取得编辑对象
		SharedPreferences.Editor editor = preferences.edit();
		// 取得目标对象
		editor.putString(key, message);
		// 提交
		editor.commit();
	}

	/**
	 * 显示正常的提示信息
	 * 
	 * @param message 提示信息
	 * 
	 */
	protected void showToast(String message) {
		// Builds a custom toast view: black text on white, padded 5 px, in the bundled font, which
		// is loaded from assets on every call.
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(5, 5, 5, 5);
		textView.setTypeface(Typeface.createFromAsset(getAssets(),
				"Fonts/UKIJTuT.ttf"));
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Same as showToast(String) with the colours swapped.
	 */
	protected void showToastBlack(String message) {
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(Color.BLACK);
		textView.setPadding(5, 5, 5, 5);
		textView.setTypeface(Typeface.createFromAsset(getAssets(),
				"Fonts/UKIJTuT.ttf"));
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 其他界面提示信息方式一
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		// Static form of showToast(String) for any context.
		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(5, 5, 5, 5);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Fonts/UKIJTuT.ttf"));
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 其他界面提示信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, int message) {
		// The string resource is resolved first, so an unknown id throws
		// Resources.NotFoundException before anything is shown.
		String messageStr = context.getResources().getString(message);
		TextView textView = new TextView(context);
		textView.setText(messageStr);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(5, 5, 5, 5);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Fonts/UKIJTuT.ttf"));
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 能在子线程启用的提示方法（会产生Toast显示顺序问题，在show完前一个toast立即加下一个toast），如果需要延时提示，请使用
	 * showToast(String message, boolean closeDialog)
	 * 
	 * @param message
	 * @param isChildThread
	 *            是否是子线程启用（否则在子线程中调用启用方法会出现异常）
	 */
	public static void showToast(Context context, String message,
			boolean isChildThread) {
		// With isChildThread, a Looper is prepared so the Toast can be created, then Looper.loop
		// blocks this thread until the toast view detaches and the listener quits the looper.
		// Looper.prepare throws if the thread already has a Looper, so pass true only from a
		// worker thread; with false the calling thread must already have one.
		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Fonts/UKIJTuT.ttf"));
		if (isChildThread) {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					looper.quit();
				}
			});
		}
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
		if (isChildThread) {
			Looper.loop();
		}
	}

	/**
	 * 显示提示信息，并且可以选择是否关闭Dialog
	 * 
	 * @param message
	 *            提示信息
	 * @param closeDialog
	 *            是否关闭Dialog
	 */
	protected void showToast(String message, boolean closeDialog) {
		// Can be called from any thread, because it only posts a bundle to the static
		// servletHandler, which shows the toast and optionally closes the dialog on the thread
		// that created it. At least one CommonActivity must have run onCreate first, or
		// servletHandler is null.
		Bundle b = new Bundle();
		b.putBoolean("closeDialog", closeDialog);
		b.putString("msg", message);
		Message msg = servletHandler.obtainMessage();
		msg.setData(b);
		servletHandler.sendMessage(msg);
	}

	/**
	 * 私有数据读取
	 * 
	 * @param key
	 *            键
	 * @return message 值
	 */
	public String fromMemory(String key) {
		SharedPreferences sp = getSharedPreferences(MEMORY_KEY, Context.MODE_PRIVATE);
		String out = sp.getString(key, "");
		// A missing key and a stored empty string both come back as null, so callers cannot tell
		// them apart.
		return "".equals(out) ? null : out;
	}

	public static String fromMemory(String key, Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(MEMORY_KEY, Context.MODE_PRIVATE);
		String out = sp.getString(key, "");
		return "".equals(out) ? null : out;
	}

	// page in ------------------------------------->
	protected <TO> void pushActivity(Class<TO> to) {
		// Reuses the incoming intent, so the next screen receives every extra this one received
		// plus any added to requestBundle.
		this.requestIntent.setClass(this, to);
		this.requestIntent.putExtras(this.requestBundle);
		startActivity(this.requestIntent);
	}

	// page out ------------------------------------->
	protected <TO> void pushOutActivity() {
		// Finishes this screen, returning to the one below it.
		finish();
	}

	// page move to ---------------------------------->
	protected <TO> void shiftActivity(Class<TO> to) {
		// Like pushActivity, but this screen finishes after starting the next, so back does not
		// return here.
		this.requestIntent.setClass(this, to);
		this.requestIntent.putExtras(this.requestBundle);
		startActivity(this.requestIntent);
		finish();
	}

	// 取得页面资源
	protected View getView(int id) {
		return findViewById(id);
	}

	protected EditText getEdit(int id) {
		// The typed getters cast without checking: an id of another view type throws
		// ClassCastException, and an id that is not found returns null.
		return (EditText) getView(id);
	}

	protected TextView getTextView(int id) {
		return (TextView) getView(id);
	}

	protected ImageView getImage(int id) {
		return (ImageView) getView(id);
	}

	protected CheckBox getCheckbox(int id) {
		return (CheckBox) getView(id);
	}

	protected RatingBar getRating(int id) {
		return (RatingBar) getView(id);
	}

	protected RadioButton getRadioButton(int id) {
		return (RadioButton) getView(id);
	}

	protected RadioGroup getRadioGroup(int id) {
		return (RadioGroup) getView(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume; the dialog is closed so it does not stay
		// over a paused screen.
		MobclickAgent.onPause(this);
		// 关闭进度
		closeProgressDialog();
	}

	// 设定异步线程挂接一个处理器，用于发送关闭Dialog消息
	protected void sendMessage(Handler handler, boolean servlet) {
		// Posts one message whose data holds only the "servlet" flag; a null handler is ignored.
		if (handler != null) {
			// 处理数据
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("servlet", servlet);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 置换uk ji tut 字体
	 * 
	 * @param id
	 */
	protected TextView textViewUKIJTuT(int id) {
		// Looks up the view, applies the bundled font and returns the view. Every exception is
		// swallowed: a failed cast returns null, while a failure loading the font returns the view
		// without the font.
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(getAssets(),
						"Fonts/UKIJTuT.ttf"));
			}
		} catch (Exception e) {
		}

		return textViewOut;
	}

	/**
	 * 置换uk ji tut 字体
	 * 
	 * @param id
	 */
	public static TextView textViewUKIJTuT(FragmentActivity activity, View view,
			int id) {
		// Same as the instance version, but it searches inside the given view and loads the font
		// through the given activity.
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) view.findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Fonts/UKIJTuT.ttf"));
			}
		} catch (Exception e) {
		}

		return textViewOut;
	}

	public static void setTextViewUKIJTuT(Activity activity, View view,
			int id, String message) {
		// Applies the font and sets the text after passing it through BasicToEnlarge; exceptions
		// are swallowed and nothing is returned, so a wrong id leaves no trace.
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) view.findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Fonts/UKIJTuT.ttf"));
				textViewOut.setText(new BasicToEnlarge(message).ToEnlarge());
			}
		} catch (Exception e) {
		}

	}

	
	/**
	 * Resource form: resId is resolved through the activity before the same conversion.
	 */
	public static void setTextViewUKIJTuT(FragmentActivity activity, View view,
			int id, int resId) {
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) view.findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Fonts/UKIJTuT.ttf"));
				textViewOut.setText(new BasicToEnlarge(activity.getResources().getString(resId)).ToEnlarge());
			}
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * 置换uk ji tut 字体
	 * 
	 * @param id
	 */
	public void setTextViewUKIJTuT(int id, String message) {
		// Instance form searching this screen's layout; any exception is swallowed.
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(getAssets(),
						"Fonts/UKIJTuT.ttf"));
				textViewOut.setText(new BasicToEnlarge(message).ToEnlarge());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 置换uk ji tut 字体
	 * 
	 * @param id
	 */
	public void setTextViewUKIJTuT(int id, int resId) {
		// resId is resolved with getRes after the font is set, so an unknown id throws inside the
		// try and leaves the new font with the old text.
		TextView textViewOut = null;

		try {
			// 公共方法去资源数据
			textViewOut = (TextView) findViewById(id);
			// 设定字体问题
			if (textViewOut != null) {
				textViewOut.setTypeface(Typeface.createFromAsset(getAssets(),
						"Fonts/UKIJTuT.ttf"));
				textViewOut.setText(new BasicToEnlarge(getRes(resId)).ToEnlarge());
			}
		} catch (Exception e) {
		}

	}
	
	// 获取系统DPI
	protected int dpToPx(int dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, giving 5 rather than 4.
		final float scale = getResources().getDisplayMetrics().density;
		// scale是资源密度系数，160dpi时为1
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前是否为wifi连接
	 * @return
	 */
	public boolean isWifi() {
		// Starts as true and is cleared when there is no active network or its type is not
		// TYPE_WIFI, so the result is true only for an active Wi-Fi connection.
		boolean wifi = true;
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			} else {
				// 非wifi连接
				wifi = false;
			}
		} else {
			wifi = false;
		}
		return wifi;
	}
	
	
	// 获取窗口的高度
	@SuppressWarnings("deprecation")
	protected Integer getWindowMaxH() {
		WindowManager wm = this.getWindowManager();
		// Height in pixels of the default display, read through the deprecated getter.
		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}

	// 获得窗口的宽度
	@SuppressWarnings("deprecation")
	protected Integer getWindowMaxW() {
		WindowManager wm = this.getWindowManager();
		// Width in pixels of the default display, read through the deprecated getter.
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters through the application context, as initBroadcast registered them; receivers
		// that removed themselves, like the "finish" one, are no longer listed, so none is
		// unregistered twice.
		for (BroadcastReceiver receiver : receivers) {
			getApplicationContext().unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	//等待框
	 Dialog waitDialog;
		/**
		 * Separate from showProgressDialog: its dialog belongs to this instance, is shown on the
		 * given activity with a fixed message, and close dismisses only this one.
		 */
		public void open(Activity activity) {
			waitDialog = WaitDialog.show(activity,
					 "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ",
					 true, true);
		}
		public void close() {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
		
		/**
		 * http upload speed onPostExecute Listener
		 */
		public interface OnUpLoadListener {
			/**
			 * Called by HttpUpload during an upload; upload forwards each speed to the caller's
			 * handler as message what 0x0c.
			 */
			public void uploadSpeed(int speed);
		}
}
