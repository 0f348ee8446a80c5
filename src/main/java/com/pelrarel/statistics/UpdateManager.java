/*
 * Checks a server for a newer build of the running app, offers it in a dialog, downloads the
 * package into the app's files folder and hands it to the system installer. checkUpdate stores the
 * activity and callback, then starts CheckUpdateTask, which posts the app's identity and gets back
 * JSON. If that reply holds a download URL and the activity is still in front, a forced or an
 * optional dialog starts UpdateTask. UpdateTask prepares the folder, shows progress while
 * downloading, and installs only when the file's package name and signatures match the installed
 * app. Both tasks share the activity, callback, version name and force flag held on the manager.
 */
package com.pelrarel.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.rentarex.client.net.HttpRequest;
import com.pelrarel.statistics.common.Common;
import com.pelrarel.statistics.common.Log;
import com.pelrarel.statistics.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 升级更新管理类
 *
 */
public class UpdateManager {
	/**
	 * Resolved against the directory from getSavePath, e.g. <files>/rentaRex/um/update.apk on
	 * FROYO and later.
	 */
	private final static String APK_SAVE_PATH = "um/update.apk";

	/**
	 * Set once by the constructor; used for system services, package info, the files folder and
	 * starting the installer.
	 */
	private Context mContext;
	/**
	 * Set by checkUpdate; isActivityAvailable dereferences it, so neither task may run before
	 * checkUpdate.
	 */
	private Activity mActivity;	
	/**
	 * May be null; each exit_app call is guarded, so a missing callback means forced-update
	 * cancellation simply closes the dialog.
	 */
	private Statistics.UpdateCallBack mCallBack;
	
	/**
	 * Taken from the reply's "version" key, or empty if it is absent; used in event labels and the
	 * optional dialog's title.
	 */
	private String mNewVersionName;
	
	/**
	 * Read later by the progress dialog's cancel button to decide whether cancelling must also
	 * exit the app.
	 */
	private boolean mIsForceUpdate;
	
	public UpdateManager(Context ctx) {
		mContext = ctx;		
	}
	
	/**
	 * Returns without storing the activity or callback when Util.hasSDCard reports no card. The
	 * empty string passed to execute is ignored by doInBackground.
	 */
	public void checkUpdate(Activity activity, Statistics.UpdateCallBack cb) {
		if (false == Util.hasSDCard()) {
			Log.e("no sdcard found, cancle update");
			return;
		}
		
		mActivity = activity;
		mCallBack = cb;		
		new CheckUpdateTask().execute("");		
	}
	
	/**
	 * True only when the top activity of the most recent running task is the stored activity, so
	 * dialogs are not attached to an activity in the background; an empty task list gives false.
	 */
	private boolean isActivityAvailable() {
		boolean is_available = false;
				
		ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = aManager.getRunningTasks(1);
		if (taskInfo.size() > 0) {
			ComponentName cName = taskInfo.get(0).topActivity;
			if (cName.equals(mActivity.getComponentName()))
				is_available = true;
		}
		
		return is_available;
	}	
		
	
	private class CheckUpdateTask extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String...params) {			
		
			// The request carries the uid, package, version name and code, date and channel, so
			// the server can decide per install and channel.
			HttpRequest req = new HttpRequest(mContext, Common.API_URL_UPDATE, HttpRequest.HTTP_METHOD_POST);
			
			// 参数
			req.addStringParm("uid", Util.getUid(mContext));
			req.addStringParm("pkg", Util.getPackageName(mContext));
			req.addStringParm("version", Util.getVersionName(mContext));
			req.addStringParm("version_code", Util.getVersionCode(mContext));
			req.addStringParm("date", Util.getDate());
			req.addStringParm("channel", Util.getChannel(mContext));
			
						
			// A null result is handled in onPostExecute as "no update".
			return req.excuteForJson();
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
						
			
			if (null == result) {
				Log.w("no update data, cancle update");
				return;
			}			
			
			// These two fields are assigned before the URL check, so they change even when the
			// update is then abandoned.
			mNewVersionName = result.optString("version", "");
			
			String desc = result.optString("desc", "");
			// The null default makes a missing "apk_url" key end the flow at the check below.
			final String apk_url = result.optString("apk_url", null);
			mIsForceUpdate = result.optBoolean("force", false);
			
			if (null == apk_url) {
				Log.w("no update url, cancle update");
				return;
			}
			
			// The reply can arrive after the user has left, and a dialog needs its activity in
			// front.
			if (false == isActivityAvailable()) {
				Log.w("activity not available, cancle update");
				return;
			}
			
			AlertDialog dialog;			
			
			// Forced dialog: it has no negative button, and cancelling it calls exit_app, so the
			// user cannot keep the old version.
			if (true == result.optBoolean("force", false)) {
								
				dialog = new AlertDialog.Builder(mActivity)
				.setTitle("需要更新才能继续使用示例应用")
				.setMessage(desc)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Statistics.event("start_update_download", Util.getVersionName(mContext) + " # " + mNewVersionName);
												
						// apk_url is final so the listener can capture it; it becomes params[0] of
						// UpdateTask.doInBackground.
						new UpdateTask().execute(apk_url);
						dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != mCallBack) 
							mCallBack.exit_app();
					}
				})
				.create();
				
				// Stops a touch outside from cancelling the dialog, which would otherwise run the
				// exit path.
				dialog.setCanceledOnTouchOutside(false);
				
				
			} else {
				// Optional dialog: the negative button only dismisses it, leaving the app running.
				dialog = new AlertDialog.Builder(mActivity)
				.setTitle("更新版本 V" + mNewVersionName)
				.setMessage(desc)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						Statistics.event("start_update_download", Util.getVersionName(mContext) + " # " + mNewVersionName);
						new UpdateTask().execute(apk_url);						
						dialog.dismiss();
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
				})
				.create();
			}
			
			dialog.show();					
		
			// Label is "current # new", e.g. "1.0 # 1.1".
			Statistics.event("alert_update", Util.getVersionName(mContext) + " # " + mNewVersionName);
		}
	}	
	
	
	/**
	 * Runs on its own after a dialog button starts it; all callbacks except doInBackground run on
	 * the UI thread.
	 */
	private class UpdateTask extends AsyncTask<String, Integer, Boolean>{
		
		private static final int MESSAGE_DOWNLOAD_UPDATE = 0x01;		
		
		/**
		 * Created in onPreExecute, so it delivers to the UI thread's looper.
		 */
		private Handler mHandler;
		private ProgressDialog mpDialog;
		private String mPath;
		
				
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mPath = getSavePath();
			File file = new File(mPath);
			File dir = file.getParentFile();
			
			// cancel(true) here means AsyncTask calls onCancelled instead of onPostExecute, which
			// matters because mpDialog has not been created yet on these early returns.
			if (false == dir.exists()) {
				if (false == dir.mkdirs()) {
					cancel(true);
					return;
				}
			}
			// The installer runs as another app: it must pass through these folders to read the file.
			dir.setExecutable(true, false);
			dir.getParentFile().setExecutable(true, false);
			
			// An earlier download is removed first; if deletion fails the task is cancelled rather
			// than risk installing a stale file.
			if (true == file.exists()) {
				if (false == file.delete()) {
					cancel(true);
					return;
				}
			}
			
			// Checked again because the user may have left the activity after tapping the dialog.
			if (false == isActivityAvailable()) {  // 判断当前activity是否可用
				Log.w("activity not available, cancle download");
				cancel(true);
				return;
			}
			
			mHandler = new Handler() {					
				@Override
				public void handleMessage(Message msg) {
					
					switch (msg.what) {
					
					case MESSAGE_DOWNLOAD_UPDATE:	
						// arg1 is a percentage from 0 to 100, matching setMax(100) below.
						mpDialog.setProgress(msg.arg1);
						break;
					}							
				}
			};
			
			
			mpDialog = new ProgressDialog(mActivity);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mpDialog.setTitle("更新版本");
			mpDialog.setIcon(mContext.getApplicationInfo().icon);  // 设定为应用程序本身的图标
			mpDialog.setMax(100);
			mpDialog.setProgress(0);
			mpDialog.setSecondaryProgress(0);
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(true);
			
			// Hides the "current/max" number text, a call only present from HONEYCOMB on.
			if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)			
				mpDialog.setProgressNumberFormat(null);					
			
			mpDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					dialog.dismiss();
					// Cancelling the download of a forced update also exits the app, as the forced
					// dialog does.
					cancel(true);
					
					if (true == mIsForceUpdate && mCallBack != null) 
						mCallBack.exit_app();
				}
			});		
						
			mpDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {			
									
			// The apk_url captured by the dialog button.
			String url = params[0];
			HttpRequest req = new HttpRequest(mContext, url, HttpRequest.HTTP_METHOD_GET, new HttpRequest.ProcessListener() {
				
				@Override
				public void OnProcess(int upload_cur, int upload_total, int down_cur, int down_total) {
								
					// Integer percentage, e.g. 512 of 2048 bytes gives 25; 0 while the total is unknown.
					int progress = down_total > 0 ? (int) (down_cur * 100L / down_total) : 0;
					// Runs on the request's thread; publishProgress forwards the value to
					// onProgressUpdate on the UI thread.
					publishProgress(progress);
				}
			});			
			
			boolean is_compelet = true;
			// The whole package is held in memory before writing; a null body makes write throw,
			// which the catch below turns into false.
			byte[] apk_data = req.excute();
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(new File(mPath));
				outStream.write(apk_data);
				outStream.flush();
				outStream.close();
				// Readable by the installer; only this app can write its files folder.
				new File(mPath).setReadable(true, false);
											
			} catch (Exception e) {
				e.printStackTrace();
				is_compelet = false;
				// A failed write skipped the close above.
				try { if (null != outStream) outStream.close(); } catch (Exception ce) { }
			}						
			
			return is_compelet;
 		}	
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// Log.e is used, so this prints even when Log.DEBUG is false.
			int progress = values[0];
			Log.e("update progress: " + progress);		
			// Relays the percentage through mHandler rather than setting the dialog directly.
			mHandler.obtainMessage(MESSAGE_DOWNLOAD_UPDATE, progress, 0).sendToTarget();
			
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			mpDialog.dismiss();
			
			// Both the success flag and the file on disk are required before installing.
			if (true == result && new File(mPath).exists()) {
				// Refuses to install a package that is not this app signed with the same keys.
				if (false == isSignedAsCurrentApp(mPath)) {
					Log.w("downloaded apk does not match current app, cancle install app");
					return;
				}
				Statistics.event("install_update", Util.getVersionName(mContext) + " # " + mNewVersionName);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Needed because mContext may not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + mPath), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} else {
				Log.w("no download file, cancle install app");
			}
		}	
		
		/**
		 * Reads the archive's signatures and requires a non-empty set, the same package name as
		 * this app, and an element-by-element equal signature array to the installed one. Any
		 * exception, such as an unparsable archive, yields false.
		 */
		private boolean isSignedAsCurrentApp(String apkPath) {
			try {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
				if (null == archive || null == archive.signatures || archive.signatures.length == 0)
					return false;
				if (false == mContext.getPackageName().equals(archive.packageName))
					return false;
				PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installed.signatures, archive.signatures);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@SuppressLint("NewApi")
		private String getSavePath(){
			
			File path;
			
			// In the app's own files folder, which no other app can write, so the installer opens the
			// file that was checked: "rentaRex" from FROYO on, "rentarex" before, with a different case.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				path = new File(mContext.getFilesDir(), "rentaRex");
			} else {
				File  rootsd = mContext.getFilesDir();
				path = new File(rootsd.getAbsolutePath() + "/rentarex");
			}
			
			// Before FROYO this yields "<files>/rentarex/um/update.apk".
			return path.toString() + "/" + APK_SAVE_PATH;
		}
	}
}
