/*
 * Runs each Task on its own AsyncTask. The background step copies the task's URL, method and
 * string parameters into an HttpRequest, executes it, and packs the parsed JSON, the HTTP status
 * code and the exception flag into a Result. The main-thread step then turns that Result into an
 * ApiCallback call carrying the task's tag.
 */
package com.rentarex.client.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rentarex.client.ActivityFlash;
import com.rentarex.client.net.HttpRequest;
import com.rentarex.client.util.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    protected Context mCtx;
    private Queue<Task> mTaskQueue = new LinkedList<Task>();

    public BaseApi(Context ctx){
        mCtx = ctx;
    }

    /**
     * status is true only for an HTTP 200 reply whose JSON status field equals 1. data is null on
     * every failure path, and tag is the value set on the Task.
     */
    public static  interface ApiCallback{
        public void onResut(boolean status, 
                            String message, 
                            JSONObject data,
                            Object tag);
    }

    /**
     * Starts a new executor for each call, so every task runs independently and keeps its own
     * mTask.
     */
    protected void postTask(Task task){
        new TaskExcuter().execute(task);
    }
    
    class Result {
        public JSONObject result;
        public int statuscode;
        public boolean hasException;
    }

    private class TaskExcuter extends AsyncTask<Task, String, Result> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
         * callback belongs to the request that produced the Result.
         */
        private Task mTask;
        @Override
        protected Result doInBackground(Task... params) {
            mTask = params[0];
            HttpRequest request = new HttpRequest(mCtx, mTask.url, mTask.method);

            Iterator<Map.Entry<String, String>> iter = mTask.params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                request.addStringParm(key, val);
            }

            Result r = new Result();            
            r.result = request.excuteForJson();
            r.statuscode = request.getErrorCode();
            r.hasException = request.hasException();
            return r;
        }

        @Override
        protected void onPostExecute(Result result) {
        	if(mTaskQueue.size() > 0){
        		new TaskExcuter().execute(mTaskQueue.poll());
        	}
            // Success needs both a parsed body and status 200. getJSONObject requires data to be
            // an object, so a reply with status 1 but with data missing or null lands in the
            // format-error branch with status false.
            if( null != result.result 
                    && 200 == result.statuscode){    
                try {
                    mTask.callback.onResut(1 == result.result.getInt("status"),
                                           result.result.getString("message"),
                                           result.result.getJSONObject("data"),
                                           mTask.tag);
                } catch (JSONException je) {
                    mTask.callback.onResut(false, 
                                           "通信数据格式错误",
                                           null, 
                                           mTask.tag);    
                    je.printStackTrace();
                } 
            }else if( false == com.rentarex.client.util.Util.isConnected(mCtx)){
                mTask.callback.onResut(false, 
                                       "网络暂时无法使用", 
                                       null, 
                                       mTask.tag);
            }else if(403 == result.statuscode){
                // A 403 shows a toast and starts ActivityFlash with CLEAR_TOP from the application
                // context.
                Toast.makeText(mCtx.getApplicationContext(), "登录失效，需要重新登录", Toast.LENGTH_LONG).show();
                try {
                    Intent intent = new Intent(mCtx, ActivityFlash.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mCtx.getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Starting from a non-activity context needs a new task
                    Intent intent = new Intent(mCtx, ActivityFlash.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.getApplicationContext().startActivity(intent);
                } 
                
                // The caller still gets a failure after the login screen has been started.
                mTask.callback.onResut(false, "重新登录", null, mTask.tag);
            }else if(500 <= result.statuscode){
                mTask.callback.onResut(false, 
                                       "服务器正在闹脾气，请过一会再来 -_-", 
                                       null, 
                                       mTask.tag);
            }else if(true == result.hasException){
                mTask.callback.onResut(false, 
                                       "网络有点忙，请过一会再来 -_-", 
                                       null,
                                       mTask.tag);
            }else{
                mTask.callback.onResut(false, "服务器返回数据错误", null, mTask.tag);
            }
        }
    }
}
