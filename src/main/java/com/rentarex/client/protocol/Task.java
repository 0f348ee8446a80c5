/*
 * Plain holder for one request: URL, GET or POST code, string form fields, the callback, and an
 * opaque tag handed back to it.
 */
package com.rentarex.client.protocol;

import java.util.HashMap;

public class Task {
    public final static int HTTP_METHOD_GET = 1;
    public final static int HTTP_METHOD_POST = 2;

    public String url;
    public int method;
    public HashMap<String,String> params; 
    public BaseApi.ApiCallback callback;
    public Object tag;

    /**
     * Defaults to HTTP_METHOD_GET; both constructors start with an empty, mutable params map.
     */
    public Task(String url_, 
                BaseApi.ApiCallback callback_){
        this(url_, HTTP_METHOD_GET, callback_);
    }
    
    public Task(String url_, int method_, 
                BaseApi.ApiCallback callback_){
        url = url_;
        method = method_;
        callback = callback_;
        params = new HashMap<String, String>();
    }

}
