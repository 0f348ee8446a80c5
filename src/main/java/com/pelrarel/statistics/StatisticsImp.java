/*
 * Turns app events into queued statistics messages. Each reporting method starts from
 * getDefaultJsonData, adds its own fields, wraps the JSON with one of the Common endpoint URLs and
 * appends it to the MessageManager queue, from which MessageProcesser sends it in the background.
 * Registration differs: its device description is inserted at the head so it goes out before
 * anything already waiting. A JSONException while building any payload is printed and that message
 * is dropped.
 */
package com.pelrarel.statistics;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelrarel.statistics.common.Common;
import com.pelrarel.statistics.common.Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsImp {
    private Context mContext;
    private ExceptionHandler mExceptionHandler;
    private MessageManager mMessageManager;
    private MessageProcesser mMessageProcesser;
    private UpdateManager mUpdateManager;

    public StatisticsImp(Context ctx) {
        this.mContext = ctx;
        mExceptionHandler = new ExceptionHandler(this);
        // The manager must exist before the processor, which takes it and registers itself as its
        // new-message callback.
        mMessageManager = new MessageManager(mContext);
        mMessageProcesser = new MessageProcesser(mContext, mMessageManager);
        mUpdateManager = new UpdateManager(mContext);
    }

    public void update(Activity activity, Statistics.UpdateCallBack cb) {
        mUpdateManager.checkUpdate(activity, cb);
    }

    public void event(String event, String comment) {
        try {
            JSONObject data = getDefaultJsonData();
            data.put("event", event);
            data.put("comment", comment);
            MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_EVENT);
            mMessageManager.appendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only exp.toString() is sent, i.e. the class name and message, with no stack trace.
     */
    public void exception(Exception exp) {
        try {
            JSONObject data = getDefaultJsonData();
            data.put("exception", exp.toString());
            MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_EXCEPTION);
            mMessageManager.appendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity field is read from Util.getActivityName with the stored context; the type field
     * is what separates resume from pause on the shared API_URL_ACTIVITY endpoint.
     */
    public void activityResume(Activity activity) {
        try {
            JSONObject data = getDefaultJsonData();
            data.put("activity", Util.getActivityName(mContext));
            data.put("type", "resume");
            MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_ACTIVITY);
            mMessageManager.appendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void activityPause(Activity acvivity) {
        try {
            JSONObject data = getDefaultJsonData();
            data.put("activity", Util.getActivityName(mContext));
            data.put("type", "pause");
            MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_ACTIVITY);
            mMessageManager.appendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void register() {
        TelephonyManager telManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        try {
            JSONObject data = getDefaultJsonData();
            data.put("os_version", Build.VERSION.RELEASE);
            data.put("platform", "android");
            data.put("language", Locale.getDefault().getLanguage());
            // Reports the default display's size in pixels, e.g. a 1080 by 1920 screen gives
            // "1080x1920".
            data.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
            data.put("modulename", Build.PRODUCT);
            data.put("devicename", Build.MANUFACTURER + " " + Build.MODEL);
            // havegps is true whenever getSystemService returned a LocationManager.
            data.put("havegps", null != locationManager);
            data.put("havegravity", Util.isHaveGravity(mContext));
            data.put("havewifi", Util.isWiFiActive(mContext));
            data.put("location", Util.getLatitudeAndLongitude(mContext));
            MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_REGISTER);
            // insertMessage puts this at the queue head at once, so the sender picks it up on its
            // next pass ahead of the message that got the 401.
            mMessageManager.insertMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onError() {
        // Installs mExceptionHandler as the process-wide default for uncaught exceptions on
        // threads without a handler of their own; nothing is sent until such an exception occurs.
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
    }

    public void feedback(String msg, String comment) {
        try {
            JSONObject data = getDefaultJsonData();
            data.put("msg", msg);
            data.put("comment", comment);
            MessageManager.Message message = new MessageManager.Message(data, Common.API_URL_FEEDBACK);
            mMessageManager.appendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A null stacktrace is ignored; otherwise the crash report carries the activity name and
     * device fields alongside the common ones, on the same endpoint as exception(Exception).
     */
    void exception(String stacktrace) {
        if (stacktrace != null) {
            try {
                JSONObject data = getDefaultJsonData();
                data.put("stacktrace", stacktrace);
                data.put("activity", Util.getActivityName(mContext));
                data.put("os_version", Build.VERSION.RELEASE);
                data.put("modulename", Build.PRODUCT);
                data.put("devicename", Build.MANUFACTURER + " " + Build.MODEL);
                MessageManager.Message msg = new MessageManager.Message(data, Common.API_URL_EXCEPTION);
                mMessageManager.appendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields shared by every message: uid, package, version name and code, date and channel, all
     * from Util; a failing put throws to the caller, which then drops its message.
     */
    private JSONObject getDefaultJsonData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("uid", Util.getUid(mContext));
        data.put("pkg", Util.getPackageName(mContext));
        data.put("version", Util.getVersionName(mContext));
        data.put("version_code", Util.getVersionCode(mContext));
        data.put("date", Util.getDate());
        data.put("channel", Util.getChannel(mContext));
        return data;
    }
}
