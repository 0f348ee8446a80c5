/*
 * Started service that polls the paper list while the signed-in user is a student. mPoll sends the
 * request, and onResut counts the papers not done, broadcasts that count and schedules the next
 * poll a minute later. A user who is not a student stops the service at the next poll.
 */
package com.rentarex.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.model.User;
import com.rentarex.client.protocol.BaseApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the count of undone papers current while a student is signed in: asks for the paper list
 * every minute and broadcasts the count, as ActivityMain does once at its start.
 */
public class CometService extends Service implements BaseApi.ApiCallback {
	private static final long INTERVAL = 60000;
	/**
	 * Created with the service, so polls run on the main thread's looper.
	 */
	private Handler mHandler = new Handler();

	private Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			if (User.USER_ROLE_STUDENT != Qishi.instance(CometService.this).getMe().role) {
				// Checked at every poll, so signing in as another role ends polling at the next
				// tick.
				stopSelf();
			} else {
				Qishi.instance(CometService.this).getApi().getPaperList(CometService.this);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removed first so a repeated start runs one poll chain, not two.
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		// A failed request sends no broadcast but still schedules the next poll.
		JSONArray list = successed ? data.optJSONArray("list") : null;
		if (list != null) {
			int undoCnt = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject paper = list.optJSONObject(i);
				// A paper with no "done" field defaults to done and is not counted.
				if (paper != null && !paper.optBoolean("done", true)) {
					undoCnt++;
				}
			}
			Intent intent = new Intent(getString(R.string.broadcast_action_user_undo_paper_update));
			intent.putExtra("count", undoCnt);
			sendBroadcast(intent);
		}
		mHandler.removeCallbacks(mPoll);
		// The next poll is only scheduled when a reply arrives, so the period is one minute plus
		// the request time.
		mHandler.postDelayed(mPoll, INTERVAL);
	}
}
