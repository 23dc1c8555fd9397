/*
 * Lets the user query, open or cancel a data package by SMS to the number held in outPhoneNum, and
 * shows the reply that comes back. onCreate registers an SmsObserver on the SMS provider and two
 * broadcast receivers for sent and delivered reports. The query button sends a fixed text
 * directly, while the open and cancel paths hand a prefilled message to the SMS app. Each provider
 * change makes getSmsFromPhone read the newest matching inbox message, which replaceMsg turns into
 * the text for alert. The observer is unregistered on the back button, the back key and onDestroy,
 * and the receivers only in onDestroy.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;

import com.custom.CustomDialog;
import com.valsarex.common.CommonActivity;

public class SendMsmAndPayActivity extends CommonActivity<SendMsmAndPayActivity>{

	
	
	/**
	 * Alert for read replies, kept so getSmsFromPhone can skip a new reply while this one is still
	 * open.
	 */
	private Dialog dialog;
	private Dialog dialogSend;

	PendingIntent sentPI ;
	PendingIntent deliverPI ;
	SmsManager smsManager = SmsManager.getDefault();
	/**
	 * Sender address matched in getSmsFromPhone; smsSend calls and the smsto: intents write the
	 * same number out literally.
	 */
	String outPhoneNum = "10001";
	// 观察短信数据库改变使用
	private SmsObserver smsObserver;
	/**
	 * Queried and watched URI; the observer is registered with descendants included, so changes
	 * under any sub-path also reach onChange.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private BroadcastReceiver sentReceiver;
	private BroadcastReceiver deliverReceiver;
	/**
	 * Context the receivers were registered with, kept so onDestroy unregisters them from that
	 * same context.
	 */
	private Context receiverContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_msm_and_pay);
		// 初始化 短信观察者
		smsObserver = new SmsObserver(this, smsHandler);
		// 注册该短信观察者
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);

		// 初始化短信发送
		initSendSMS(this);

		setTextViewUKIJTuT(R.id.flowPackKorkInfoButton, getString(R.string.buy_flow_liuliangchaxun));

		setTextViewUKIJTuT(R.id.flowPackKorkPayButton, getString(R.string.buy_flow_kaitong));

		setTextViewUKIJTuT(R.id.flowPackKorkRemoveButton, R.string.buy_flow_quxiao);

		setTextViewUKIJTuT(R.id.head_title, getString(R.string.buy_flow_massage));

		initClickListener();
        // 关闭欢迎页面
        Handler handler = new Handler();
        // Posting to the main looper sends the closeWelcomePic broadcast only after onCreate has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                doBroadcast("closeWelcomePic");
            }
        });
    }

	/**
	 * 初始化按钮点击监听器
	 */
	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping the observer here stops provider changes from calling getSmsFromPhone
				// once the user leaves.
				getContentResolver().unregisterContentObserver(smsObserver);
				onBackPressed();
			}
		});
		findViewById(R.id.flowPackKorkInfoButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(SendMsmAndPayActivity.this);
				// Sent directly rather than through the SMS app, so the outcome returns through
				// sentPI to sentReceiver, which calls close and shows a toast.
				smsSend("10001", "108");
				
			}
		});
		findViewById(R.id.flowPackKorkPayButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening goes through a confirmation dialog, and even then the message is only
				// prefilled in the SMS app rather than sent by smsManager.
				sendOrNot();
			}
		});
		findViewById(R.id.flowPackKorkRemoveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The user sends this from the SMS app, which uses its own pending intents, so no
				// report reaches sentReceiver.
				Uri uri = Uri.parse("smsto:10001");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);

				it.putExtra("sms_body", "407743");
				startActivity(it);
				
				
			}
		});
	}

	/**
	 * Empty handler whose only role is to deliver the observer's onChange on the main thread,
	 * where the field is created.
	 */
	public Handler smsHandler = new Handler(){
	};
	public void getSmsFromPhone() {

		ContentResolver cr = getContentResolver();

		String[] projection = new String[] { "body", "_id", "address",
				"person", "date", "type" };

		// 这里我是要获取自己短信服务号码中的短信
		// 10 分钟前
		String where = " address='" + outPhoneNum
				+ "' AND type='1' AND date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);

		// Only received messages (type 1) from outPhoneNum dated after now minus 600000 ms (10 ×
		// 60 × 1000) are returned, newest first because of date desc.
		Cursor cur = cr.query(SMS_INBOX, projection, where, null,
				"date desc");

		// Only the first row, the newest reply, is read; a null or empty cursor shows nothing.
		if (cur != null && cur.moveToNext()) {
			int idx;
			if ((idx = cur.getColumnIndex("address")) > 0) {
				String Phone = cur.getString(idx);
				String Msm = cur.getString(cur.getColumnIndex("body"));

				// While an earlier alert is still showing the change is ignored, so repeated
				// provider changes do not stack dialogs.
				if ( dialog != null && dialog.isShowing() ){

				}else {
					// A reply that replaceMsg cannot reshape comes back empty, and the generic
					// read-error text is shown instead.
					Msm = replaceMsg(Msm);
					if ( Msm != null && ! Msm.trim().equals("") ){
						alert(getRes(R.string.sms_read_title), Msm);
					}else{
						alert(getRes(R.string.sms_read_title), getRes(R.string.sms_read_err));
					}
				}

			}
		}
		if (cur != null) {
			cur.close();
		}

	}

	
	/**
	 * Pulls numbers out of a reply containing the package phrase and fills them into the
	 * sms_content_model_1 to _4 texts; any other input, or any exception, returns an empty string.
	 */
	public String replaceMsg( String msg ){
		String res = "";
		try {
			this.getRes( R.string.sms_content_model );
			// Each replaceAll keeps one capture group; when the pattern fails, replaceAll returns
			// msg unchanged, and because the dot does not cross line breaks a multi-line message
			// never matches.
			String tempSub = msg.replaceAll( "^.*(库看定向流量包[0-9\\.]+元[0-9\\.]+G，包含天翼宽带疆内无线上网流量[0-9\\.]+MB，已使用[0-9\\.]+MB).*$", "$1" );
			String tempSub1 = msg.replaceAll( "^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$2" );
			msg.replaceAll( "^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$3" );
			msg.replaceAll( "^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$4" );
			String tempSub4 = msg.replaceAll( "^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$5" );
			// Text is built only when the match shortened msg, e.g. "X" + phrase + "Y" gives
			// tempSub equal to the phrase, two characters shorter; a message of only the phrase,
			// or with no match, keeps its length and yields "".
			if ( tempSub != null &&  tempSub.trim().length() > 0 && tempSub.length() < msg.length() ){
				// Group 2 (the first number) and group 5 (the used amount) are inserted; the size
				// is written as a fixed 2G.
				String outTemp = this.getRes(R.string.sms_content_model_1)
						+ tempSub1
						+ this.getRes(R.string.sms_content_model_2)
						+ "2G"
						+ this.getRes(R.string.sms_content_model_3)
						+ tempSub4
						+ "MB"
						+ this.getRes(R.string.sms_content_model_4);
				res = outTemp;
			}
		}catch (Exception e){

		}
		return res;

	}
	
	/**
	 * 弹出提示框
	 * 
	 * @param title
	 * @param message
	 */
	public void alert(String title, String message) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(getResources().getString(R.string.collect_delete_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		// Stored in the field so getSmsFromPhone can check whether this alert is still showing.
		dialog = customBuilder.create();
		dialog.show();

	}
	
	public void initSendSMS(Context context) {

		// create the sentIntent parameter
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// With request code 0 and flags 0, repeated calls get the same PendingIntent for this
		// action.
		sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		// register the Broadcast Receivers
		receiverContext = context;
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				// RESULT_OK means the radio accepted the message; every other result code falls to
				// the error toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					close();
					showToast(getRes(R.string.sms_send_ok));
					break;
				default:
					close();
					showToast(getRes(R.string.sms_send_err));
					break;
				}
			}
		};
		context.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_ACTION));

		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);

		deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);

		// deliverPI is still passed to sendTextMessage, so delivery reports arrive here and are
		// dropped.
		deliverReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
			}
		};
		context.registerReceiver(deliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION));

	}
	
	@Override
	protected void onDestroy() {
		// Covers exits that bypass the back button and back key handlers.
		getContentResolver().unregisterContentObserver(smsObserver);
		if (receiverContext != null) {
			if (sentReceiver != null) {
				receiverContext.unregisterReceiver(sentReceiver);
			}
			if (deliverReceiver != null) {
				receiverContext.unregisterReceiver(deliverReceiver);
			}
		}
		super.onDestroy();
	}

	public void smsSend(String outPhoneNum, String content) {
		// A null service centre means the default one; sentPI and deliverPI are set in
		// initSendSMS, which must run first for any result toast to appear.
		smsManager.sendTextMessage(outPhoneNum, null,  content, sentPI,
				deliverPI);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back key down the observer is removed and pushOutActivity is called; returning false
		// without calling super skips the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			getContentResolver().unregisterContentObserver(smsObserver);
			pushOutActivity();
			return false;
		} else {
		}

		return super.dispatchKeyEvent(event);
	}



	/**
	 * 发送短信服务器的时候是否选择
	 */
	public void sendOrNot() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(getRes(R.string.pay_title))
				.setMessage("5"+getRes(R.string.pay_message1)
						+"2G"
						+getRes(R.string.pay_message2)
						+getRes(R.string.pay_message3)
						+ getRes(R.string.pay_message4)
						+getRes(R.string.pay_message5)
						+"WAP"
						+getRes(R.string.pay_message6)
						+getRes(R.string.pay_message7)
						+getRes(R.string.pay_message8)
				).setNegativeButton(getResources().getString(R.string.collect_delete_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Uri uri = Uri.parse("smsto:10001");
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);

								it.putExtra("sms_body", "407742");
								startActivity(it);

								dialog.dismiss();

							}
						})
				.setPositiveButton(getResources().getString(R.string.collect_delete_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

							}
						});
		dialogSend = customBuilder.create();
		dialogSend.show();

	}


	/**
	 * Calls getSmsFromPhone for every change under SMS_INBOX, delivered through smsHandler.
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean somthingChanged) {
			super.onChange(somthingChanged);
			getSmsFromPhone();
		}
	}


}
