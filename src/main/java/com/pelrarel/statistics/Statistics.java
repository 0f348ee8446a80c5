/*
 * Static entry point that forwards calls to one shared StatisticsImp created by init.
 * Double-checked locking on the volatile field makes concurrent init calls build a single
 * instance; every other method logs an error and drops the call when init has not yet run.
 */
package com.pelrarel.statistics;

import android.app.Activity;
import android.content.Context;

import com.pelrarel.statistics.common.Log;

public class Statistics {
    private static volatile StatisticsImp mInstance = null;

    /**
     * Same as init(ctx, true), which also queues a __boot__ event.
     */
    public static void init(Context ctx) {
        Statistics.init(ctx, true);
    }

    public static void init(Context ctx, boolean isBoot) {
        if (null == mInstance) {
            synchronized (Statistics.class) {
                if (null == mInstance) {
                    // Holding the application context keeps the long-lived instance from retaining
                    // the activity or service passed in.
                    mInstance = new StatisticsImp(ctx.getApplicationContext());
                }
            }

            // The boot event is only sent by a call that found no instance, so repeated init calls
            // don't queue it again.
            if (true == isBoot) {
                Statistics.event("__boot__");
            }
        }
    }

    public static void update(Activity activity, UpdateCallBack callback) {
        if (mInstance == null) {
            Log.e("add onResume, bug statistics instance is null");
        } else {
            mInstance.update(activity, callback);
        }
    }

    public static void event(String event) {
        Statistics.event(event, "");
    }

    public static void event(String event, String comment) {
        if (mInstance == null) {
            Log.e("add event, bug statistics instance is null");
        } else {
            mInstance.event(event, comment);
        }
    }

    public static void onResume(Activity activity) {
        if (mInstance == null) {
            Log.e("add onResume, bug statistics instance is null");
        } else {
            mInstance.activityResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (mInstance == null) {
            Log.e("add onPause, bug statistics instance is null");
        } else {
            mInstance.activityPause(activity);
        }
    }

    public static void onError() {
        if (mInstance == null) {
            Log.e("add exception, bug statistics instance is null");
        } else {
            mInstance.onError();
        }
    }

    public static void feedback( String msg) {
        Statistics.feedback(msg, "");
    }

    public static void feedback(String msg, String comment) {
        if (mInstance == null) {
            Log.e("add feedback, bug statistics instance is null");
        } else {
            mInstance.feedback(msg, comment);
        }
    }

    /**
     * Package-private: called from the sender thread after a 401 to queue a registration message
     * ahead of the rest.
     */
    static void register() {
        if (mInstance == null) {
            Log.e("add register, bug statistics instance is null");
        } else {
            mInstance.register();
        }
    }

    public interface UpdateCallBack {
        public void exit_app();
    }
}
