/*
 * Registration screen: the form fields are checked locally, then the register API is called with
 * this activity as its callback. A successful result shows a dialog that closes the screen, and a
 * failure toasts the server message. While a request is pending the register button is hidden and
 * a progress bar is shown. onResut restores both before handling the outcome, so the button can be
 * used again after a failure. The agreement button opens a dialog that shows a bundled HTML page.
 */
package com.rentarex.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentarex.client.compent.BaseActivity;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.HtmlDialog;
import com.pelrarel.statistics.Statistics;

import org.json.JSONObject;

public class ActivityRegister extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {

	// 界面控件
	private EditText mEditUserName;
	private EditText mEditUserMail;
	private EditText mEditUserPawd;
	private EditText mEditUserPswdConfirm;
	private EditText mEditName;
	private EditText mRealName;

	private CheckBox mCheckBoxAgree;
	private Button mBtnrAgreement;
	private Button mBtnRegisterStudent;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		// Controls are looked up first, since the agreement button styled below is assigned in
		// findControls.
		findControls();

		mBtnrAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mBtnrAgreement.getPaint().setFakeBoldText(true); // 加粗

		setTitle("注册");
		showBackButton(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_agreement: {
			Statistics.event("btn_user_agreement");
			HtmlDialog dialog = new HtmlDialog();
			dialog.setUrl("file:///android_asset/www/agreement.html");
			dialog.setTitle("用户协议");
			dialog.show(getSupportFragmentManager(), "user_agreement");
		}
			break;

		case R.id.btn_register_student:
			Statistics.event("btn_register_student");
			doRegister();
			break;
		}
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {

		mProgressBar.setVisibility(View.GONE);
		mBtnRegisterStudent.setVisibility(View.VISIBLE);

		if (true == successed) {
			new AlertDialog.Builder(this).setTitle("注册成功").setMessage("恭喜！您已经注册成为快乐学用户， 请到邮箱激活帐号后登录。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();

			Statistics.event("register_success");
		} else {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	private void findControls() {
		mEditUserName = (EditText) findViewById(R.id.edit_user_username);
		mEditUserMail = (EditText) findViewById(R.id.edit_user_mail);
		mEditUserPawd = (EditText) findViewById(R.id.edit_user_pswd);
		mEditUserPswdConfirm = (EditText) findViewById(R.id.edit_user_pswd_confirm);
		mEditName = (EditText) findViewById(R.id.edit_user_name);

		mCheckBoxAgree = (CheckBox) findViewById(R.id.agree);
		mBtnrAgreement = (Button) findViewById(R.id.btn_user_agreement);
		mBtnRegisterStudent = (Button) findViewById(R.id.btn_register_student);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mBtnrAgreement.setOnClickListener(this);
		mBtnRegisterStudent.setOnClickListener(this);
	}

	private void doRegister() {
		String userName = mEditUserName.getText().toString();
		String email = mEditUserMail.getText().toString();
		String pswd = mEditUserPawd.getText().toString();
		String pswdConfirm = mEditUserPswdConfirm.getText().toString();
		String name = mEditName.getText().toString();
		boolean agree = mCheckBoxAgree.isChecked();

		// Checks run in order: all five fields non-empty, passwords equal, agreement ticked; the
		// first failing check toasts and returns without sending a request. Lengths are not
		// trimmed, so spaces count as content.
		if (0 == userName.length() || 0 == email.length() || 0 == pswd.length() || 0 == pswdConfirm.length()
				|| 0 == name.length()) {
			Toast.makeText(getApplicationContext(), "请完整填写各输入条目", Toast.LENGTH_LONG).show();
			return;
		}

		if (!pswd.equals(pswdConfirm)) {
			Toast.makeText(getApplicationContext(), "密码与确认密码不一致", Toast.LENGTH_LONG).show();
			return;
		}

		if (!agree) {
			Toast.makeText(getApplicationContext(), "请先确认同意用户协议", Toast.LENGTH_LONG).show();
			return;
		}
		// Hiding the button keeps a second request from being sent until onResut shows it again.
		mProgressBar.setVisibility(View.VISIBLE);
		mBtnRegisterStudent.setVisibility(View.GONE);
		// pswdConfirm is sent; at this point it equals pswd.
		Qishi.instance(this).getApi().register(userName, email, pswdConfirm, name, "", "", this);
	}
}
