/*
 * Runs the app's startup screen. onCreate fetches the launch-image URL text on a worker thread and
 * waits for it, then starts the update check, push, image loader and device setup. For update
 * statuses 0 to 3 the update listener calls initFirstValue and then initHandler. initFirstValue
 * loads index data on a worker thread and reports through getCommentHandler, which on success
 * sends message 1 to waterHandler. waterHandler picks the next screen from the network type, a
 * per-version flag and a cached launch image, and may call Down to save that image to external
 * storage.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.bralarex.common.Http;
import com.bralarex.common.Session;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.DownloadUtils;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.FXJsonUtil;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用程序的第一个界面
 *
 */
public class PrologueActivity extends CommonActivity<PrologueActivity> {
	/**
	 * 和服务器建立一个连接，读取服务器的传过来的内容
	 */
	private String url;
	// 下载的文件放在手机哪个位置
	private String file_path;
	// 已缓存的启动图片路径
	private String file_cache;
	// 数据加载完成后负责页面跳转的handler
	private Handler waterHandler;

	private Bitmap adBitmap;
	/**
	 * Holds the update dialog built in the update listener, replaced each time a new dialog is
	 * created.
	 */
	private Dialog dialog;
	// 极光推送
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String IS_MUSIC = "m";
	/**
	 * KEY_MESSAGE and KEY_EXTRAS name the intent extras that MessageReceiver reads and prints.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_ID = "ObjectId";
	public static final String KEY_CONTID = "contid";
	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	public static boolean isForeground = false;
	private EditText msgText;
	/**
	 * Set as the last step of onCreate to the application context rather than the activity itself.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		/**
		 * 得到启动页面的url
		 */
		try {
			// join makes onCreate wait until readParse returns, so url is set before the update
			// listener later passes it to initHandler. readParse returns "" on a non-200 reply or
			// an IOException, so this catch only sees runtime exceptions.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("info", "服务器访问开始");
					try {
						url = readParse("http://launch.example/index.jsp");
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("info", "服务器访问失败");
					}
				}
			});
			t.start();
			t.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.i("info", "服务器访问失败");
		}

		DownloadUtils.getSQliteData(this);

		// 用友盟检查更新
		startCheckUpdate();

		// 极光推送
		JPushInterface.init(this);
		JPushInterface.setDebugMode(false); // 关闭日志

		// Images are cached on disk but not in memory; these options become the default for the
		// global ImageLoader, which must be initialised before ImageLoader.getInstance() is used
		// to load images.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false) // 不使用内存缓存
				.cacheOnDisk(true) // 使用SDcard缓存
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id from TelephonyManager is kept in the static Helper.DeviceId.
		Helper.DeviceId = tm.getDeviceId();
		Helper.QueryPackages(this);

		context = getApplicationContext();
	}

	/**
	 * 得到文件输出的名字
	 * 
	 * @param url
	 * @return
	 */
	public String getfilename(String url) {
		Log.i("get_url", url);
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	/**
	 * 按照网络文件下载下来
	 * 
	 * @param url_path
	 *            网络地址
	 */
	public void Down(final String url_path) {
		new Thread() {
			@Override
			public void run() {
				// The target is the external storage root plus the URL's file name, the same path
				// initHandler stores under url_cache.
				File file = new File(Environment.getExternalStorageDirectory() + "/" + getfilename(url_path));
				try {
					URL url = new URL(url_path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(6000);// 设置超时间为6秒
					// Any status other than 200 throws, and the catch below deletes the file just
					// as it does for a failed or partial download.
					if (conn.getResponseCode() != 200) {
						throw new RuntimeException("请求url失败"); // 就抛出异常
					}
					InputStream inSream = conn.getInputStream();
					readAsFile(inSream, file);
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
			}
		}.start();
	}

	/**
	 * 输入流转文件
	 * 
	 * @param inSream
	 * @param file
	 * @throws Exception
	 */
	public static void readAsFile(InputStream inSream, File file) throws Exception {
		// 文件输出流
		FileOutputStream outStream = null;
		try {
			// Both streams are closed in finally, the input stream included, so the caller must
			// not use inSream afterwards.
			outStream = new FileOutputStream(file);
			// 存储缓冲文件的大小
			byte[] buffer = new byte[1024];
			// 每次存入 FileOutputStream buffer.length长度的文件
			for (int len = 0; (len = inSream.read(buffer)) != -1;) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			inSream.close();
		}
	}

	/***
	 * 根据url获取相应的内容
	 * 
	 * @param urlPath
	 *            检测网址的链接
	 * @return 此URL所对应的内容，失败时为空字符串
	 */
	public static String readParse(String urlPath) {
		try {

			URL url = new URL(urlPath);
			// 打开连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// 设置读取的超时时间为5秒
			conn.setReadTimeout(5000);
			// 设置连接的超时时间为5秒
			conn.setConnectTimeout(5000);
			// A non-200 status skips the read and falls through to return "".
			if (conn.getResponseCode() == 200) {
				// 为字节输出流申请一个字节数组
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 申请一个字节数组，缓冲字节数组,1M
				byte[] data = new byte[1024 * 1024 * 1];
				// 得到输入流
				InputStream inStream = conn.getInputStream();
				try {
					for (int len = 0; (len = inStream.read(data)) != -1;) {
						baos.write(data, 0, len);
					}

					// On a read error the inner catch logs it and the method still ends with "",
					// after the finally closes the stream and disconnects.
					return baos.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭输入流
					inStream.close();
					conn.disconnect();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("info", "");
		}
		return "";
	}

	/**
	 * 初始化数据
	 */
	public void initFirstValue() {
		// The list is reset before the worker starts, so a failed load leaves it empty, and
		// getCommentHandler then treats it as a failure.
		Session.channelCategoryList = new ArrayList<>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FXJson result = new FXJson((JSONArray) InterfaceUtils.getStaticFile(PrologueActivity.this,
							getResources().getString(R.string.index_data_url), 2));
					Session.channelCategoryList = FXJsonUtil.initIndexDataNew(result);
					// Success is reported only after the parsed list has been stored in Session.
					sendMessage(getCommentHandler, true);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				}
			}
		}).start();
	}

	Handler getCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean result = msg.getData().getBoolean("servlet");
			// Both the flag and a non-empty list are needed: a successful parse that yields zero
			// categories also ends in the error toast.
			if (result && Session.channelCategoryList.size() > 0) {
				waterHandler.sendEmptyMessage(1);
			} else {
				// On failure only a toast is shown; waterHandler gets no message, so the app stays
				// on this screen.
				showToast(PrologueActivity.this, getResources().getString(R.string.init_data_error));
			}
		}
	};

	@Override
	protected void sendMessage(Handler handler, boolean result) {
		// Wraps the result in a Bundle under the key "servlet", which is the key getCommentHandler
		// reads; a null handler is ignored.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("servlet", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	// 外部使用的一个url_path参数
	public void initHandler(final String url_Path) {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// The flag is stored per version code, e.g. version 12 reads the key "isShowWelPage12";
		// any value other than the string "false" leads to WelcomeActivity.
		final String isShowWelPage = fromMemory("isShowWelPage" + getVersionCode());

		ImageDownloader downloader = new ImageDownloader(this);
		downloader.cleanFileCache();

		// waterHandler must be assigned before getCommentHandler handles a success message,
		// because it is used there without a null check; it acts only on what == 1.
		waterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 当前为WIFI网络
					if (info != null && !info.equals("") && info.getType() == 1) {
						if (!"false".equals(isShowWelPage)) {
							// A URL text equal to the literal word "null" means there is no launch
							// image to download.
							if (!"null".equals(url_Path)) {
								// Down returns at once and the download goes on in its own thread;
								// url_cache records the expected path for the cache check on a
								// later start.
								Down(url_Path);
								file_path = Environment.getExternalStorageDirectory() + "/"
										+ getfilename(url_Path);
								toMemory("url_cache", file_path);
							}
							Intent intent = new Intent();
							intent.setClass(PrologueActivity.this, WelcomeActivity.class);
							startActivity(intent);
							closeProgressDialog();
							overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
									R.anim.umeng_socialize_slide_out_from_bottom);
						} else {
							Log.i("cache", fromMemory("url_cache"));
							// The cache is used only when the stored path ends in the same file
							// name as the current URL and that file exists, e.g. both "a.png" with
							// the file present.
							if (getfilename(url_Path).equals(getfilename(fromMemory("url_cache")))
									&& new File(fromMemory("url_cache")).isFile()) {
								file_cache = fromMemory("url_cache");
								Intent intent = new Intent();
								intent.putExtra("url_path", file_cache);
								intent.setClass(PrologueActivity.this, AdActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
										R.anim.umeng_socialize_slide_out_from_bottom);
							} else {
								// The download goes on in the background while AdActivity starts
								// with the target path.
								Down(url_Path);
								file_path = Environment.getExternalStorageDirectory() + "/"
										+ getfilename(url_Path);
								toMemory("url_cache", file_path);
								Intent intent = new Intent();
								intent.putExtra("url_path", file_path);
								intent.setClass(PrologueActivity.this, AdActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
										R.anim.umeng_socialize_slide_out_from_bottom);
							}
						}
						// finish removes this screen, so Back does not return to it.
						finish();
					} else {
						if (!"false".equals(isShowWelPage)) {
							if (!"null".equals(url_Path)) {
								Down(url_Path);
								file_path = Environment.getExternalStorageDirectory() + "/"
										+ getfilename(url_Path);
								toMemory("url_cache", file_path);
							}
							Intent intent = new Intent();
							intent.setClass(PrologueActivity.this, WelcomeActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
									R.anim.umeng_socialize_slide_out_from_bottom);
						} else {
							// Off WiFi, with the flag set to "false", the app goes straight to
							// MainActivity, with no ad screen and no download.
							Intent intent = new Intent();
							intent.setClass(PrologueActivity.this, MainActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
									R.anim.umeng_socialize_slide_out_from_bottom);
						}
						finish();
					}
				}
			}
		};
	}

	/**
	 * 检测是否有新的版本更新
	 */
	public void startCheckUpdate() {
		// The check runs on any network, and auto popup is off so that this listener's own dialog
		// is shown instead of the library's.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // 有更新

					final File file = UmengUpdateAgent.downloadedFile(PrologueActivity.this, updateInfo);
					final UpdateResponse tempUpdateResponse = updateInfo;
					CustomDialog.Builder customBuilder = null;
					// A null file means no update package has been downloaded yet, so the first
					// button starts the download; otherwise it installs the downloaded file.
					if (file == null) {
						customBuilder = new CustomDialog.Builder(PrologueActivity.this);
						customBuilder
								.setTitle(getResources().getString(R.string.set_check_dialog_title))
								.setMessage(updateInfo.updateLog)
								.setNegativeButton(
										getResources().getString(R.string.collect_delete_yes),
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Each button first continues startup with
												// initFirstValue and initHandler, so the update
												// choice never stops the app from loading.
												initFirstValue();
												initHandler(url.toString().trim());
												UmengUpdateAgent.startDownload(PrologueActivity.this,
														tempUpdateResponse);
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										getResources().getString(R.string.collect_delete_no),
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												initFirstValue();
												initHandler(url.toString().trim());
												dialog.dismiss();
											}
										});
						dialog = customBuilder.create();
						dialog.show();
						// This break keeps the install dialog below from being built as well.
						break;
					}
					customBuilder = new CustomDialog.Builder(PrologueActivity.this);
					customBuilder
							.setTitle(getResources().getString(R.string.set_check_dialog_title))
							.setMessage(updateInfo.updateLog)
							.setNegativeButton(getResources().getString(R.string.collect_delete_yes),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initFirstValue();
											initHandler(url.toString().trim());
											UmengUpdateAgent.startInstall(PrologueActivity.this, file);
											dialog.dismiss();
										}
									})
							.setPositiveButton(getResources().getString(R.string.collect_delete_no),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initFirstValue();
											initHandler(url.toString().trim());
											dialog.dismiss();
										}
									});
					dialog = customBuilder.create();
					dialog.show();
					break;
				// No update, a non-WiFi result and a timeout all go straight on with startup.
				case 1: // 没有更新
					initFirstValue();
					initHandler(url.toString().trim());
					break;
				case 2: // 非WIFI
					initFirstValue();
					initHandler(url.toString().trim());
					break;
				case 3: // 超时
					initFirstValue();
					initHandler(url.toString().trim());
					break;
				}
			}
		});
		// update starts the check; the listener above receives its status later.
		UmengUpdateAgent.update(this);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds text such as "message : hi\n", adding an "extras : ..." line only when extras
			// is not blank.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// 获取从极光服务器传过来的参数
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 puts this receiver ahead of lower-priority receivers for ordered
		// broadcasts of this action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void setCostomMsg(String msg) {
		// Does nothing while msgText is null.
		if (null != msgText) {
			msgText.setText(msg);
			msgText.setVisibility(android.view.View.VISIBLE);
		}
	}

	public static boolean isEmpty(String s) {
		// True for null, "" and whitespace-only input such as "   ".
		return null == s || s.length() == 0 || s.trim().length() == 0;
	}

	/**
	 * 广告数据任务
	 *
	 */
	class AdTask extends AsyncTask<String, Void, FXJson> {
		private String url;

		public AdTask(String url) {
			this.url = url;
		}

		protected FXJson doInBackground(String... params) {
			// Runs on the AsyncTask background thread, POSTing to the URL given to the constructor
			// with null parameters and wrapping the reply in FXJson.
			FXJson messageFormHttp = new FXJson(Http.POST(url, null));
			return messageFormHttp;
		}

	}


}
