/*
 * Lets the user request a password reset by email: the button handler checks the field is
 * non-empty and sends it to the API, and onResut either confirms and closes or shows the error and
 * stays open for another try. The progress and content views are swapped around the request.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;

import org.json.JSONObject;

public class ActivityResetPswd extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {

	private EditText mEmailText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_reset_pswd);
		setTitle("重置密码");
		showBackButton(true);
		((Button)findViewById(R.id.btn_reset)).setOnClickListener(this);
		
		mEmailText = (EditText) findViewById(R.id.edit_user_email);
		showContent();
	}

	@Override
	public void onClick(View v) {
		
		String email = mEmailText.getText().toString();
		// An empty field only shows a hint; no request is sent.
		if(email.length() == 0){
			Toast.makeText(getApplicationContext(), "请输入您的邮箱以重置密码\u05b7", Toast.LENGTH_LONG).show();
		}
		else{
			showProcess();
			Qishi.instance(this).getApi().resetPswd(email, this);
		}
	}

	@Override
	public void onResut(boolean successed, String errorInfo, JSONObject data, Object tag) {
		// Restores the form before either outcome, so after a failure the user can edit the
		// address and press the button again.
		showContent();
		if (true == successed) {
			Toast.makeText(getApplicationContext(), "密码重置成功！请到您的邮箱中查看邮件并设置新密码。", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
		}
	}


	private void showProcess() {
		// Hides the form while the request is pending so the button cannot be pressed again.
		findViewById(R.id.item_content).setVisibility(View.GONE);
		findViewById(R.id.item_process).setVisibility(View.VISIBLE);
	}

	private void showContent() {
		findViewById(R.id.item_content).setVisibility(View.VISIBLE);
		findViewById(R.id.item_process).setVisibility(View.GONE);
	}
}
