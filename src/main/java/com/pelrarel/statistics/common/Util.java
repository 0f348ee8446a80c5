/*
 * Static helpers that read device and app facts for statistics reports from Android system
 * services and the package manager. Each one turns a missing service, missing data or a caught
 * failure into an empty string or false instead of throwing.
 */
package com.pelrarel.statistics.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Device and app facts for the reports; package name, versions and the SD card check come from
 * the app's own Util.
 */
public class Util extends com.rentarex.client.util.Util {

    public static String getUid(Context ctx) {
        // Settings.Secure.ANDROID_ID is a per-device identifier string kept by the system.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDate() {
        // Locale.US keeps the digits ASCII on every device; the time is the device's local time,
        // for example "2000-01-31 13:05:09".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The "CHANNEL" meta-data of the application, or "" when it has none. */
    public static String getChannel(Context ctx) {
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Any value type is accepted; toString turns a number stored under CHANNEL into its
            // text.
            if (meta != null && meta.get("CHANNEL") != null)
                return meta.get("CHANNEL").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Class name of the activity on top of the current task, or "" when none is known. */
    public static String getActivityName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task; its topActivity is the activity being shown.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
            return "";
        return tasks.get(0).topActivity.getClassName();
    }

    public static boolean isHaveGravity(Context ctx) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // A device with no accelerometer, or no sensor service, counts as having no gravity
        // sensor.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static boolean isWiFiActive(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected network whose type is Wi-Fi; mobile data or no network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "latitude,longitude" of the last known network position, or "" when there is none. */
    public static String getLatitudeAndLongitude(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the network provider's cached fix is read, so no new location request is made.
            Location loc = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null)
                return loc.getLatitude() + "," + loc.getLongitude();
        } catch (RuntimeException e) {
            // A SecurityException, thrown when the location permission is missing, is a
            // RuntimeException and ends up here.
            Log.w("no location: " + e);
        }
        return "";
    }
}
