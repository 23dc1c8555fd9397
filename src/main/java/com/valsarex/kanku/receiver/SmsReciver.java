/*
 * A single listener is set from outside, and onReceive joins the text of every PDU in the
 * broadcast into one string before passing it on. A long message arrives as several PDUs, which is
 * why the parts are concatenated rather than reported one by one.
 */
package com.valsarex.kanku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS broadcasts and hands each message's text to the listener.
 */
public class SmsReciver extends BroadcastReceiver {

	public interface MessageListener {
		public void onReceived(String message);
	}

	private MessageListener listener;

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Without extras or a listener the broadcast is dropped silently.
		if (bundle == null || listener == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		// The format extra tells createFromPdu how to decode each part.
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			// Parts are appended in arrival order, and a PDU that cannot be parsed is skipped.
			if (sms != null) {
				body.append(sms.getMessageBody());
			}
		}
		listener.onReceived(body.toString());
	}
}
