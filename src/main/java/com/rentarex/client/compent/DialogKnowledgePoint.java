/*
 * Shows one knowledge point in a title-less, transparent-background activity. It reads the "id"
 * extra, asks the application's API for that point, and fills the view from the JSON reply passed
 * to onResut. Three sibling panels are switched so that one is visible at a time: kp_process while
 * a request runs, kp_error on failure and kp_content on success. The retry button repeats the same
 * request, and each reply redraws the related list from scratch.
 */
package com.rentarex.client.compent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.KnowledgePoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogKnowledgePoint extends Activity implements  BaseApi.ApiCallback {

	private KnowledgePoints mCurrentKnowledgePoint;
	private TextView mKnowledgePointDescriptionNone;
	private TextView  mKnowledgePointDescription;
	private TextView mRelatedKnowledgePointsNone;
	private LinearLayout mRelatedKnowledgePoints;
	private String mId;
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Window features must be requested before setContentView, which is why these calls come
		// before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_component_knowledgepoint);
		mCurrentKnowledgePoint = (KnowledgePoints) findViewById(R.id.current_knowledge_point);
		mKnowledgePointDescriptionNone = (TextView) findViewById(R.id.knowledge_point_description_none);
		mKnowledgePointDescription = (TextView) findViewById(R.id.knowledge_point_description);
		mRelatedKnowledgePointsNone =(TextView ) findViewById(R.id.related_knowledge_points_none);
		mRelatedKnowledgePoints = (LinearLayout) findViewById(R.id.related_knowledge_points);
		// Without an id nothing can be fetched, so the activity shows a toast and closes before it
		// wires the retry button or sends any request.
		mId = this.getIntent().getStringExtra("id");
		if(null == mId) {
			Toast.makeText(getApplicationContext(), "未得到知识点ID", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		// Retry switches back to the progress panel and sends the same request again, with this
		// activity as the callback.
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showProcess();
				((Qishi)getApplication()).getApi().getKnowkedgePoint(mId,DialogKnowledgePoint.this);
			}});
		showProcess();
		((Qishi)getApplication()).getApi().getKnowkedgePoint(mId,DialogKnowledgePoint.this);
	}


	@Override
	public void onResut(boolean successed, String reason, JSONObject data,
			Object tag) {
		// On failure, the reason text from the API is shown in the error panel.
		if (false == successed){
			showError(reason);
		} else {
			try {
				// getString throws JSONException when "desc" is absent, and that goes to the catch
				// below; an empty string instead shows the "none" placeholder.
				String desc = data.getString("desc");
				if (null == desc || desc.length() == 0){
					mKnowledgePointDescriptionNone.setVisibility(View.VISIBLE);
					mKnowledgePointDescription.setVisibility(View.GONE);
				}else{
					mKnowledgePointDescription.setText(desc);
					mKnowledgePointDescriptionNone.setVisibility(View.GONE);
					mKnowledgePointDescription.setVisibility(View.VISIBLE);
				}
				
				// "path" is an array of objects that each have a "name", and the names in order
				// become the current point's chain; for example [{"name":"A"},{"name":"B"}] gives
				// ["A","B"].
				JSONArray path = data.getJSONArray("path");
				ArrayList<String> kpData = new ArrayList<String>();
				for (int k=0; k< path.length(); k++){
					JSONObject kp = path.getJSONObject(k);
					String name = kp.getString("name");
					kpData.add(name);
				}
				mCurrentKnowledgePoint.setData(kpData);
			
				// "related" is an array of arrays, and each inner array becomes its own
				// KnowledgePoints row built from its names.
				JSONArray related_kps = data.getJSONArray("related");
				if (related_kps.length() == 0){
					mRelatedKnowledgePointsNone.setVisibility(View.VISIBLE);
					mRelatedKnowledgePoints .setVisibility(View.GONE);
				} else {
					mRelatedKnowledgePointsNone.setVisibility(View.GONE);
					mRelatedKnowledgePoints .setVisibility(View.VISIBLE);
					// Rows from an earlier reply are removed so that a retry does not add them a
					// second time.
					mRelatedKnowledgePoints .removeAllViews();
					for (int i=0; i< related_kps.length(); i++){
						 JSONArray related_kp = related_kps.getJSONArray(i);
							ArrayList<String> names = new ArrayList<String>();
							for (int k=0; k< related_kp.length(); k++){
								JSONObject kp = related_kp.getJSONObject(k);
								String name = kp.getString("name");
								names.add(name);
							}
							KnowledgePoints view = new KnowledgePoints(this, null);
							view.setData(names);
							mRelatedKnowledgePoints .addView(view);
					}
				}
				// The content panel is shown only after every field has parsed; a JSONException
				// partway through keeps it hidden and shows a generic error instead.
				showContent();
			} catch (JSONException e) {
				e.printStackTrace();
				showError("出了点小问题,麻烦过一会儿再试-_-");
			}
		}
	}


	private  void showProcess(){
		findViewById(R.id.kp_content).setVisibility(View.GONE);
		findViewById(R.id.kp_error).setVisibility(View.GONE);
		findViewById(R.id.kp_process).setVisibility(View.VISIBLE);
	}
	
	private void showError(String errorText){
		TextView tv =  ((TextView) findViewById(R.id.error_text));
		tv.setText(errorText);
		findViewById(R.id.kp_content).setVisibility(View.GONE);
		findViewById(R.id.kp_error).setVisibility(View.VISIBLE);
		findViewById(R.id.kp_process).setVisibility(View.GONE);
	}
	
	private void showContent(){
		findViewById(R.id.kp_content).setVisibility(View.VISIBLE);
		findViewById(R.id.kp_error).setVisibility(View.GONE);
		findViewById(R.id.kp_process).setVisibility(View.GONE);
	}
}
