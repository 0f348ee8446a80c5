/*
 * Splash screen that asks the server who the current user is and routes to the login screen or the
 * main screen. It never leaves sooner than 800 ms after creation, and only while it is in the
 * foreground. The delayed runnable and onResut each supply half of that condition, and whichever
 * finishes second starts mIntent. When the request fails while offline, a connectivity receiver
 * repeats it once the network returns.
 */
package com.rentarex.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rentarex.client.model.User;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.service.CometService;
import com.rentarex.client.util.Util;
import com.pelrarel.statistics.Statistics;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ActivityFlash extends Activity implements BaseApi.ApiCallback
{
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_flash );
		
		// Example: if whoIam answers at 300 ms, onResut only stores mIntent and this runnable
		// starts it at 800 ms. If the answer arrives at 1200 ms, this runnable finds no intent and
		// onResut starts it instead.
		this.getWindow().getDecorView().postDelayed( new Runnable() {
			@Override
			public void run()
			{
				mShouldStartActivity = true;
				if( (null != mIntent) && (true == mIsShowing) ){
					startActivity( mIntent );
				}
			}
		}, 800 );
		
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public void onResut( boolean successed, String result_msg, JSONObject result_data, Object tag )
	{
		findViewById( R.id.loading ).setVisibility( View.GONE );
		
		if( true == successed ){
			User user = User.parseUser( result_data );
			Qishi.instance( this ).setUser( user );
			
			// role 2 is a student account
			if( User.USER_ROLE_STUDENT != user.role )
			{
				Statistics.event( "who_iam_need_login" );
				
				mIntent = new Intent( ActivityFlash.this, ActivityLogin.class );
				if( (true == mShouldStartActivity) && (true == mIsShowing) ){
					startActivity( mIntent );
				}
			}
			else
			{
				Statistics.event( "who_iam_has_login", user.email );
				
				// CometService is started only for a student session, before the main screen
				// opens.
				Intent intent = new Intent( this, CometService.class );
				startService( intent );
				
				mIntent = new Intent( ActivityFlash.this, ActivityMain.class );
				if( (true == mShouldStartActivity) && (true == mIsShowing) ){
					startActivity( mIntent );
				}
			}
		}else{
			Toast.makeText( getApplicationContext(), result_msg, Toast.LENGTH_LONG ).show();
			
			
			// The receiver is registered only when offline. onPause unregisters it, and onReceive
			// unregisters it after the connection returns.
			if( !Util.isConnected( this ) )
			{
				IntentFilter filter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
				registerReceiver( mDataRecevier, filter );
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause( this );
		Statistics.onPause( this );
		
		mIsShowing = false;
		
		try
		{
			// Throws when the receiver was never registered, which is the usual case, so the
			// exception is caught and printed.
			unregisterReceiver( mDataRecevier );
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume( this );
		Statistics.onResume( this );
		
		mIsShowing = true;
		
		
		SharedPreferences flag_exited = getSharedPreferences( "exited", Context.MODE_PRIVATE );
		
		// ActivityLogin sets the exited flag when the user backs out or the app exits. When the
		// flag is set, this screen clears it and finishes instead of querying again; otherwise
		// every resume sends a new whoIam request.
		if( false == flag_exited.getBoolean( "exited", false ) )
		{
			Statistics.event( "open_app" );
			
	        findViewById( R.id.loading ).setVisibility( View.VISIBLE );
			Qishi.instance( this ).getApi().whoIam( this );
		}
		else
		{
			Statistics.event( "clear_activity_stack" );
			
			flag_exited = getSharedPreferences( "exited", Context.MODE_PRIVATE );
			flag_exited.edit().putBoolean( "exited", false ).commit();
			
			finish();
		}
	}
	
	
	/// private
	private boolean mShouldStartActivity = false;
	private Intent mIntent = null;
	private boolean mIsShowing = false;
	
	private BroadcastReceiver mDataRecevier = new BroadcastReceiver(){
		@Override
		public void onReceive( Context ctx, Intent intent )
		{
			// Connectivity broadcasts also arrive on disconnect, so only a connected state
			// triggers the retry.
			if( (true == Util.isConnected( ActivityFlash.this ) ) ){
				try
				{
					unregisterReceiver( mDataRecevier );
				}catch( Exception e ){
					e.printStackTrace();
				}
				
	            findViewById( R.id.loading ).setVisibility( View.VISIBLE );
    			Qishi.instance( ActivityFlash.this ).getApi().whoIam( ActivityFlash.this );
			}
		}
	};
}
