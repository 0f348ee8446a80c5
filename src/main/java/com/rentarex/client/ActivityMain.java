/*
 * Hosts the main screen as a tab host of seven fragments built from three parallel arrays, and
 * keeps an unfinished-paper count badge on the paper tab. On creation it builds the tabs,
 * registers a receiver for the undo-paper broadcast, then requests the paper list. onResut counts
 * the papers whose done flag is false and broadcasts that count, and the receiver shows or hides
 * the badge from it. Tab changes set the action-bar title to the tab id and switch the bar
 * background. The back key needs two presses within two seconds to finish, recording an exited
 * flag in preferences first.
 */
package com.rentarex.client;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.compent.BaseActivity;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.FragmentFindAnswer;
import com.rentarex.client.ui.FragmentPaper;
import com.rentarex.client.ui.FragmentSettingStudent;
import com.rentarex.client.ui.FragmentStatusBar;
import com.rentarex.client.ui.FragmentStatusMyMisakes;
import com.rentarex.client.ui.FragmentStatusPie;
import com.rentarex.client.ui.FragmentSuit;
import com.rentarex.client.ui.compent.items.util.Log;
import com.pelrarel.statistics.Statistics;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMain extends BaseActivity implements TabHost.OnTabChangeListener, Statistics.UpdateCallBack,
		BaseApi.ApiCallback {
	private FragmentTabHost mTabHost;
	private ViewGroup mUndoPaperCountContainer;
	private TextView mUndoPaperCountTextView;

	// 再按一次退出程序

	private long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		initTab();
		// The title and black bar are set here by hand to match tab 0, the same styling
		// onTabChanged gives the first tab.
		mTabHost.setCurrentTab(0);

		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txt_title);
		titleView.setText(titleArray[0]);
		getSupportActionBar().getCustomView().findViewById(R.id.contenter)
				.setBackgroundResource(R.drawable.bar_top_background_black);

		Statistics.update(this, this);
		UmengUpdateAgent.update(this);

		IntentFilter filter = new IntentFilter(getResources()
				.getString(R.string.broadcast_action_user_undo_paper_update));
		// Registered before the paper list is requested, so the count broadcast sent from onResut
		// can be received; it is unregistered in onDestroy.
		registerReceiver(mDataRecevier, filter);

		Qishi.instance(this).getApi().getPaperList(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped so an exception, such as for a receiver that is not registered,
		// is only printed and destruction goes on.
		try {
			unregisterReceiver(mDataRecevier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver mDataRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The badge views are only set when a tab uses the paper icon; until that tab is built
			// they stay null, and the broadcast is logged and ignored.
			if (mUndoPaperCountContainer == null) {
				Log.e("mUndoPaperCountContainer in null");
				return;
			}
			// A missing extra reads as 0 and hides the badge; a count of 3 shows the text "3" and
			// makes the badge visible.
			int count = intent.getIntExtra("count", 0);
			if (count == 0) {
				mUndoPaperCountContainer.setVisibility(View.GONE);
			} else {
				mUndoPaperCountTextView.setText(count + "");
				mUndoPaperCountContainer.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Parallel arrays indexed by tab position give each tab's fragment class, icon and title, and
	 * the title is also the tab id; all three must keep the same length, since initTab loops over
	 * fragmentArray.length.
	 */
	private Class fragmentArray[] = { FragmentFindAnswer.class, FragmentPaper.class, FragmentSuit.class,
			FragmentStatusBar.class, FragmentStatusPie.class, FragmentStatusMyMisakes.class, FragmentSettingStudent.class };
	private int iconArray[] = { R.drawable.es_tab_main_icon_findanswer, R.drawable.es_tab_main_icon_paper,
			R.drawable.es_tab_main_icon_suit, R.drawable.es_tab_main_icon_status, R.drawable.es_tab_main_icon_status,
			R.drawable.es_tab_main_icon_status, R.drawable.es_tab_main_icon_setting };
	private String titleArray[] = { "找答案", "试卷", "套题", "统计", "分布", "错题", "设置" };

	private void initTab() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景

			try {
				// Setting the background is guarded so a missing tab child only prints a trace and
				// the loop goes on to the next tab.
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.es_tab_main_background);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		mTabHost.setOnTabChangedListener(this);
	}

	@SuppressLint("NewApi")
	private View getTabItemView(int index) {
		View view = View.inflate(this, R.layout.tab_main, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(iconArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);
		textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), 0);

		view.requestLayout();

		// Only the tab whose icon is the paper icon (index 1) stores its badge views for the
		// receiver.
		if (R.drawable.es_tab_main_icon_paper == iconArray[index]) {
			mUndoPaperCountContainer = (ViewGroup) view.findViewById(R.id.tv_tip_container);
			mUndoPaperCountTextView = (TextView) view.findViewById(R.id.tv_tip);
		}

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press 2500 ms after the last toast shows the toast again and restarts the window;
			// a press 1500 ms after it writes exited=true and finishes.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
				mExitTime = System.currentTimeMillis();
			} else {
				SharedPreferences pref = getSharedPreferences("exited", Context.MODE_PRIVATE);
				pref.edit().putBoolean("exited", true).commit();
				finish();
			}
			// Returning true consumes the back key-down in both branches, so the default back
			// handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab ids are the titles from titleArray, so the logged event name and the shown title
		// come from the same string.
		Statistics.event("show_tab_" + tabId);

		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txt_title);

		if (true == tabId.equals("问答")) {
			titleView.setText("我的问题 ▼");
		} else
			titleView.setText(tabId);
		// Only the first tab (找答案) keeps the black bar; every other tab uses the white one.
		if (true == tabId.equals(titleArray[0]))
			getSupportActionBar().getCustomView().findViewById(R.id.contenter)
					.setBackgroundResource(R.drawable.bar_top_background_black);
		else
			getSupportActionBar().getCustomView().findViewById(R.id.contenter)
					.setBackgroundResource(R.drawable.bar_top_background_white);

	}

	@Override
	public void exit_app() {
		// mark the app as exited, then kill the process
		SharedPreferences pref = getSharedPreferences("exited", Context.MODE_PRIVATE);
		pref.edit().putBoolean("exited", true).commit();
		// commit() writes the flag synchronously, so it is stored before the process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		if (successed) {
			int undoCnt = 0;
			// For papers with done false, done true and no done key the count is 1, because a
			// missing key defaults to done.
			JSONArray list = data.optJSONArray("list");
			// When the response has no list array, nothing is broadcast and the badge keeps its
			// current state.
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject paper = list.optJSONObject(i);
					// A null entry ends the method at once, so no broadcast is sent for that
					// response.
					if (paper == null) {
						return;
					}
					boolean isDone = paper.optBoolean("done", true);
					if (!isDone) {
						undoCnt++;
					}
				}

				Intent intent = new Intent(getResources().getString(
						R.string.broadcast_action_user_undo_paper_update));
				intent.putExtra("count", undoCnt);
				sendBroadcast(intent);
			}

		}

	}
}
