/*
 * Extracts a six-digit one-time code from an incoming SMS and passes it to a registered observer.
 * onReceive joins the message body from the PDUs, looks up a template in the cached startup data
 * by the key set through setSmsOtpType, and turns that template into a regular expression by
 * replacing $OTP with a six-digit pattern. The observer and the template key must both be set
 * before an SMS arrives, because onReceive reads both.
 */
package com.lorretia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorretia.features.StartupFeature;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    private String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private String SMS_BUNDLE = "pdus";
    private String mRecentMsg = "";
    private String mOtpCode = "";
    private String mSmsTemplate = "";
    private String mSmsOtpType = "";
    private HashMap<String, String> smsTemplateMap = new HashMap<String, String>();

    public interface SmsObserver{
        void onReceived(String otpCode);
    }

    private SmsObserver mObserver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION)) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
                // The bodies of all PDUs are joined in order into mRecentMsg.
                mRecentMsg = "";
                for (int i = 0; i < sms.length; ++i) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);

                    mRecentMsg += smsMessage.getMessageBody().toString();
                }
                smsTemplateMap = StartupFeature.getInstance().getCacheData().getSmsTemplate();
                mSmsTemplate = smsTemplateMap.get(mSmsOtpType);

                // For a template "Your code is $OTP" the pattern becomes "Your code is \d{6}"; any
                // other regex metacharacters in the template keep their regex meaning.
                String regExp = mSmsTemplate.replace("$OTP", "\\d{6}");
                Pattern p = Pattern.compile(regExp);
                Matcher matcher = p.matcher(mRecentMsg);
                // With several matches, the last one wins. With none, nothing is delivered.
                mOtpCode = "";
                while (matcher.find()) {
                    String otpData=matcher.group(0);
                    //get OTP from otpData
                    Pattern p1 = Pattern.compile("\\d{6}");
                    Matcher m1 = p1.matcher(otpData);
                    if (m1.find ()) {
                        mOtpCode = m1.group();
                    }
                }
                if (mOtpCode.length() > 0) {
                    mObserver.onReceived(mOtpCode);
                }
            }

        }
    }

    public void setSmsObserver(SmsObserver observer){
        mObserver = observer;
    }

    public void setSmsOtpType(String type){
        mSmsOtpType = type;
    }
}
