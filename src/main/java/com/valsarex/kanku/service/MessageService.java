/*
 * Polls a push endpoint in the background and turns each pushed item into a stored message and a
 * status-bar notification. onCreate reads the device id and the endpoint URL, then starts a Timer
 * whose task runs on the timer's own thread, so the network and database work stays off the main
 * thread. Each tick checks the receive_msg setting, fetches items for the current user id and
 * device id, saves every item through MsgDBHelper and hands it to sendMsg. onDestroy cancels the
 * timer so ticks stop when the service ends.
 */
package com.valsarex.kanku.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valsarex.common.NetStatus;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.NewVideoDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.database.MsgDBHelper;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.Msg;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MessageService extends Service {
    public static int ID = 113111211;
	private static final String KEY_COUNT = "keyCount";
	/**
	 * Used both as the notification id and the PendingIntent request code; it advances after each
	 * notification and goes back to 0 at Integer.MAX_VALUE rather than overflowing.
	 */
	public static int msgNumber = 0;
	public static int count = 0;
	private Timer timer;
	private String IMEIID = null;
	private String domain = null;
	private String client = null;
	
	private MsgDBHelper msgDBHelper = new MsgDBHelper(this);
	private SystemSetDBHelper systemSetDBHelper = SystemSetDBHelper
			.getHelper(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		IMEIID = NetStatus.getIMEI(MessageService.this);
		super.onCreate();
		// The push URL is these two resource strings joined, domain first.
		domain=getResources().getString(R.string.domain_push_url);
		client=getResources().getString(R.string.domain_push_url_crecevie);
		timer = new Timer();
		
		// 每 30 秒拉取一次推送消息
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				JSONObject jo = InterfaceUtils.getUserInfo();
				// Stays null when no user info is available, so the push is then requested with a
				// null uid.
				String uid = null;
				if (jo != null) {
					uid = jo.optString("uid");
				}
				
				String pushMsg = systemSetDBHelper.get("receive_msg");
				boolean push=false;
				
				// Only the exact text "true" turns pushing on; a missing, blank or other value
				// skips the whole tick.
				if (!StringUtils.isBlank(pushMsg) && pushMsg.equals("true")) {
					push=true;
				}
		
				if(push){
					try {
						JSONObject jsonObject = InterfaceUtils.clientPush(
								domain+client,uid, IMEIID,null);
						
						FXJson fxJson=new FXJson(jsonObject);
						// A code of 0 marks a successful reply; with any other code nothing is
						// stored or shown this tick.
						if(fxJson.getInt("code")==0){
							jsonObject.optJSONObject("info");
							
							List<FXJson> list=fxJson.getFXList("info");
							if(list!=null&&list.size()>0){
								for(FXJson fxson:list){
									Msg msg=new Msg();
									// The whole item JSON is kept as the content and stored
									// unread, before its notification is shown.
									msg.setContent(fxson.toString());
									msg.setCreateTime(fxson.getStr("time"));
									msg.setRead(0);
									msg.setType(fxson.getInt("type"));
									msgDBHelper.insert(msg);
									// 发送消息
									sendMsg(fxson);
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, 3000*10);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void sendMsg(FXJson object) {
		NotificationManager notificationManager = (NotificationManager) MessageService.this
				.getSystemService(MessageService.NOTIFICATION_SERVICE);
		Notification n;
		n = new Notification();
		n.defaults = Notification.DEFAULT_SOUND;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		n.icon = icon;
		String tickerText =object.getStr("title");
		n.tickerText = tickerText; // 状态条显示的
		n.when = when;
		// pull down the status bar to choose next operation
		Intent i = new Intent(this, NewVideoDetailActivity.class);
		i.putExtra("id",object.getStr("videoInfo.id"));
		i.putExtra("title", object.getStr("videoInfo.title"));
		i.putExtra("type", object.getInt("videoInfo.type"));
		i.putExtra("subIds", object.getStr("videoInfo.subIds"));
		i.putExtra("down", object.getStr("videoInfo.down"));
		// A distinct request code per message keeps FLAG_UPDATE_CURRENT from overwriting the
		// extras of an earlier notification's intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				msgNumber, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		n = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setDefaults(n.defaults).setAutoCancel(true).setContentTitle(object.getStr("title"))
				.setContentText(object.getStr("description")).setContentIntent(contentIntent).build();
		notificationManager.notify(msgNumber, n);
		if(msgNumber>=Integer.MAX_VALUE)msgNumber=0;
		else msgNumber++;
	}
}
