/*
 * Login screen that checks the user id and password locally and sends them through the shared API.
 * On a reply for a student account, it stores the user, remembers or erases the credentials in
 * SharedPreferences, starts CometService and opens the main screen. The login button stays
 * disabled from doLogin until onResut, so it cannot send a second request while one is pending.
 * Backing out, or an exit request from the statistics update callback, sets the shared exited flag
 * that ActivityFlash reads when it resumes.
 */
package com.rentarex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rentarex.client.compent.ActivityResetPswd;
import com.rentarex.client.model.User;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.service.CometService;
import com.rentarex.client.util.Base64;
import com.pelrarel.statistics.Statistics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class ActivityLogin extends Activity implements BaseApi.ApiCallback, View.OnClickListener, Statistics.UpdateCallBack
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_login );

		mEditUserName = (EditText) findViewById( R.id.edit_user_id );
		mEditUserPswd = (EditText) findViewById( R.id.edit_user_pswd );
		mCheckBox = (CheckBox) findViewById( R.id.save_pswd );
		mBtnLogin = (Button) findViewById( R.id.btn_login );
		mBtnRegister = (Button) findViewById( R.id.btn_register );
		mBtnTry = (Button) findViewById( R.id.btn_try );
		mBtnForgotPswd = (Button) findViewById( R.id.btn_forgot_pswd );
		
		mBtnLogin.setOnClickListener( this );
		mBtnRegister.setOnClickListener( this );
		mBtnTry.setOnClickListener( this );
		mBtnForgotPswd.setOnClickListener( this );
		
		// Enter on the user id moves focus to the password field; Enter on the password field
		// submits, like the login button.
		mEditUserName.setOnKeyListener( new View.OnKeyListener(){
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if( (KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
					mEditUserPswd.requestFocus();
					return true;
				}
				
				return false;
			}
		});
		
		mEditUserPswd.setOnKeyListener( new View.OnKeyListener(){
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if( (KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
					doLogin();
					return true;
				}
				
				return false;
			}
		});
		
		getWindow().getDecorView().setClickable( true );
		// Tapping outside both text fields hides the soft keyboard. The field rectangles and the
		// raw event coordinates are both in screen space, so they compare directly. Returning
		// false lets the touch continue to normal handling.
		getWindow().getDecorView().setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ){
					if( (mEditUserName.isFocused()) || (mEditUserPswd.isFocused()) ){
						Rect usernamerect = new Rect();
						Rect pswdrect = new Rect();
						
						mEditUserName.getGlobalVisibleRect( usernamerect );
						mEditUserPswd.getGlobalVisibleRect( pswdrect );
						
						if( (!usernamerect.contains( (int)event.getRawX( ), (int)event.getRawY( ) )) &&
							(!pswdrect.contains( (int)event.getRawX( ), (int)event.getRawY( ) )) ){
							InputMethodManager inputMethodManager = (InputMethodManager) v.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );
							inputMethodManager.hideSoftInputFromWindow( v.getWindowToken( ), 0);
						}
					}
				}
				return false;
			}
		});
		
		// Fills the fields from saved credentials before the update checks run.
		loadLoginInfo( );
		// This activity is passed as the callback, so the update check can call exit_app.
		Statistics.update( ActivityLogin.this, ActivityLogin.this );
		UmengUpdateAgent.update( this );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.btn_login:
			doLogin( );
			break;

		case R.id.btn_register:
			{
				Statistics.event( "btn_register" );
				
				Intent intent = new Intent( this, ActivityRegister.class );
				startActivity( intent );
			}
			break;

		case R.id.btn_forgot_pswd:
			{
				Statistics.event( "btn_forgot_pswd" );
				
				Intent intent = new Intent( this, ActivityResetPswd.class );
				startActivity( intent );
			}
			break;
		case R.id.btn_try:
			{
				Statistics.event( "btn_try" );
				
				Intent intent = new Intent( this, ActivityTry.class );
				startActivity( intent );
			}
		default:
			break;
		}
	}

	@Override
	public void onResut( boolean successed, String result_msg, JSONObject result_data, Object tag )
	{
		// Restores the button that doLogin disabled, whatever the outcome.
		mBtnLogin.setSelected( false );
		mBtnLogin.setClickable( true );
		mBtnLogin.setText( "登录" );
		
		if( !successed )
		{
			Toast.makeText( getApplicationContext(), result_msg, Toast.LENGTH_LONG ).show();
		}
		else
		{
			User user = User.parseUser( result_data );
			// only student accounts (role 2) may log in
			if( User.USER_ROLE_STUDENT != user.role ){
                // A non-student account gets a toast asking for a student account and stays on
                // this screen; nothing is saved.
                Statistics.event( "login_failed" );
				
				Toast.makeText( getApplicationContext(), "请使用学生账号登陆", Toast.LENGTH_LONG ).show();
			}else{
                Statistics.event( "login_successed", user.email );
				
				Qishi.instance( this ).setUser( user );
				// When ticked, the saved user id and password are overwritten; when unticked, any
				// saved ones are erased.
				if( true == mCheckBox.isChecked( ) ){
					saveLoginInfo( );
				}else{
					clearLoginInfo( );
				}
				
				startService( new Intent( this, CometService.class ) );
				
				Intent intent = new Intent( this, ActivityMain.class );
				startActivity( intent );
				
				// Finished, so this screen is no longer in the stack behind the main screen.
				finish();
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause( this );
		Statistics.onPause( this );
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume( this );
		Statistics.onResume( this );
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean result = true;
		
		// Back sets exited before finishing; ActivityFlash, still beneath, resumes, sees the flag,
		// resets it and finishes too. commit writes synchronously, so the flag is stored before
		// that resume reads it. Other keys get the default handling.
		if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) )
		{
			SharedPreferences flag_exited = getSharedPreferences( "exited", Context.MODE_PRIVATE );
			flag_exited.edit().putBoolean( "exited", true ).commit();
			
			finish();
		}
		else
		{
			result = super.onKeyDown( keyCode, event );
		}
		
		return result;
	}
	
	
	/// private
	private void doLogin( )
	{
        Statistics.event( "btn_login" );
		
		String uid = mEditUserName.getText( ).toString( ).replace( '＠', '@' );
		String pswd = mEditUserPswd.getText( ).toString( );
		
		if( uid.length( ) == 0 )
		{
			Toast.makeText( getApplicationContext(), "请输入用户名", Toast.LENGTH_LONG ).show();
		}
		else if( pswd.length( ) == 0 )
		{
			Toast.makeText( getApplicationContext(), "请输入密码", Toast.LENGTH_LONG ).show();
		}
		else		
		{
			// The button stays selected and unclickable until onResut, so repeated taps on it
			// cannot send a second request.
			mBtnLogin.setSelected( true );
			mBtnLogin.setClickable( false );
			mBtnLogin.setText( "正在登录..." );
			
			Qishi.instance( this ).getApi().login( uid, pswd, this );
		}
	}
	
	private void clearLoginInfo( )
	{
		// Removes every key in the loginInfo file, so the next launch shows empty fields.
		SharedPreferences loginInfo = getSharedPreferences( "loginInfo", Context.MODE_PRIVATE );
		SharedPreferences.Editor prefsWriter = loginInfo.edit( );
		prefsWriter.clear();
		prefsWriter.commit();
	}
	
	private void saveLoginInfo( )
	{
		// Stores the raw field text, without the '＠' replacement that doLogin applies.
		final String userName = mEditUserName.getText( ).toString( );
		final String userPswd = mEditUserPswd.getText( ).toString( );
		
		SharedPreferences loginInfo = getSharedPreferences( "loginInfo", Context.MODE_PRIVATE );
		SharedPreferences.Editor prefsWriter = loginInfo.edit( );
		prefsWriter.putString( "userName", userName );
		// The password is stored Base64-encoded with flags 0; loadLoginInfo decodes it with the
		// same flags.
		prefsWriter.putString( "userPswd", Base64.encodeToString( userPswd.getBytes(), 0));
		prefsWriter.commit();
	}
	
	private void loadLoginInfo( )
	{
		SharedPreferences loginInfo = getSharedPreferences( "loginInfo", Context.MODE_PRIVATE );
		String userName = loginInfo.getString( "userName", null );
		String userPswd = loginInfo.getString( "userPswd", null );
		
		// Only the password key is tested. saveLoginInfo always writes both keys together, so
		// userName is expected to be present too. The cursor is placed at the end of each text.
		if( userPswd != null )
		{
			userPswd = new String( Base64.decode( userPswd, 0 ) );
			
			mEditUserName.setText( userName );
			mEditUserName.setSelection( userName.length() );
			mEditUserPswd.setText( userPswd );
			mEditUserPswd.setSelection( userPswd.length() );
		}
	}
	
	/// private
	private EditText mEditUserName;
	private EditText mEditUserPswd;
	private CheckBox mCheckBox;
	private Button mBtnLogin;
	private Button mBtnRegister;
	private Button mBtnTry;
	private Button mBtnForgotPswd;
	
	/**
	 * Update callback from Statistics: marks the app as exited, then kills this process at once.
	 * commit is synchronous, so the flag is written first.
	 */
	@Override
	public void exit_app()
	{
		SharedPreferences flag_exited = getSharedPreferences( "exited", Context.MODE_PRIVATE );
		flag_exited.edit().putBoolean( "exited", true ).commit();
		
		Process.killProcess(Process.myPid());
	}
}
