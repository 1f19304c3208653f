package uz.asdgroup.spot.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the system's SMS_RECEIVED, takes the first 4-digit code from the message text and
 * passes it on as a local broadcast, which RegisterConfirmFragment's SmsReceiver hears.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = intent.getExtras() == null ? null : (Object[]) intent.getExtras().get("pdus");
        if (pdus == null) {
            return;
        }

        // A long text arrives in several parts, which are joined in order.
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = Build.VERSION.SDK_INT >= 23
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }

        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            Intent codeIntent = new Intent("com.afisha.android.thread.SMS");
            codeIntent.putExtra("SMS_RECEIVE", matcher.group());
            LocalBroadcastManager.getInstance(context).sendBroadcast(codeIntent);
        }
    }
}
