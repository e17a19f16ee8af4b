/*
 * Handles only the SMS Retriever's SMS_RETRIEVED_ACTION with a SUCCESS status. Any other action,
 * missing extras, or another status such as a timeout returns without posting anything.
 */
package in.garrinix.track_and_trace.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.garrinix.track_and_trace.events.OTPReceiveEvent;

/**
 * Receives the SMS Retriever broadcast and posts the OTP it carries as an OTPReceiveEvent.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The word boundaries require exactly six digits standing on their own: "code 123456." matches
     * 123456, while "1234567" does not match at all.
     */
    private static final Pattern OTP = Pattern.compile("\\b(\\d{6})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS)
            return;
        // A missing message text finds no match, so nothing is posted.
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
        Matcher matcher = OTP.matcher(message);
        // Only the first six-digit match is posted, to subscribers of the default EventBus.
        if (matcher.find())
            EventBus.getDefault().post(new OTPReceiveEvent(matcher.group(1)));
    }
}
