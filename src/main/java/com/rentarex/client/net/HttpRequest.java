/*
 * Wraps a single Apache HttpClient GET or POST to one URL, sending cookies from a persistent
 * store, or an in-memory one if that store cannot be built. The constructor builds the client and
 * the request object; the caller then adds string params, raw post data or file entries,
 * optionally switches to comet timeouts, and calls one of the excute variants. excute attaches the
 * params for the chosen method, runs the request, reads a 200 body into bytes while reporting
 * progress, and shuts the connection manager down. Each instance sends at most one request: a
 * second excute call returns null.
 */
package com.rentarex.client.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentarex.client.net.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	/**
	 * 处理进度提醒
	 * 
	 * 
	 */
	public interface ProcessListener {
		/**
		 * Called from excute after each chunk is read; the upload arguments are always 0, and
		 * downTotal is the Content-Length cast to int, which is negative when the length is
		 * unknown.
		 */
		abstract void OnProcess(int uploadCur, int uploadTotal, int downCur,
				int downTotal);
	}

	/**
	 * Built by generateHttpClient, which does nothing while this is non-null; setCometMode clears
	 * it to force a rebuild.
	 */
	private DefaultHttpClient mHttpClient = null;
	private HttpRequestBase mHttpRequest = null;
	/**
	 * Null until addStringParm is first called; sent as a query string for GET or as form fields
	 * for POST.
	 */
	private HashMap<String, String> mParms = null; // 简单参数的条目
	// 多个文件 http post参数
	private ArrayList<HashMap<Integer, String>> mFileParms = null;
	/**
	 * When non-null, this is the whole POST body and mParms are not sent.
	 */
	private byte[] mPostData = null;
	/**
	 * Passed to every execute call so that response cookies are saved into mCookieStore and sent
	 * on later requests.
	 */
	public HttpContext mHttpContext = null;
	public CookieStore mCookieStore = null;
	/**
	 * Selects 120-second connect and read timeouts instead of 30-second ones in
	 * generateHttpClient.
	 */
	private boolean mIsComet = false;
	/**
	 * Set only when execute throws; a non-200 status leaves it false and shows only through
	 * getErrorCode.
	 */
	private boolean mHasException = false;

	// 请求信息
	private String mUrl;
	/**
	 * Must be HTTP_METHOD_GET or HTTP_METHOD_POST; any other value leaves mHttpRequest null and
	 * makes excute return null.
	 */
	private int mMethod;
	/**
	 * Shut down at the end of excute, which closes the client's connections, so the client cannot
	 * send again afterwards.
	 */
	ClientConnectionManager mConnectManager;

	// 常用常量
	public final static int HTTP_METHOD_GET = 1;
	public final static int HTTP_METHOD_POST = 2;
	private final static String BOUNDARY = "---------7d4a6d158c9";

	/**
	 * 监听数据读取进度
	 */
	private ProcessListener mProcessListener;

	/**
	 * 执行http的时候产生的错误，这里保持住，方便查阅
	 */
	private int mErrorCode;

	/**
	 * One-shot guard checked and set at the start of excute.
	 */
	private Boolean mHasExcute;

	public HttpRequest(Context c, String url) {
		this(c, url, HTTP_METHOD_GET);
	}

	/**
	 * 创建http请求
	 * 
	 * @param url
	 * @param method
	 *            http请求方式
	 */
	public HttpRequest(Context c, String url, int method) {
		this(c, url, method, null);
	}

	/**
	 * 创建http请求
	 * 
	 * @param url
	 * @param method
	 *            http请求方式
	 * @param listener
	 *            监听数据读取进度
	 */
	public HttpRequest(Context c, String url, int method,
			ProcessListener listener) {
		mUrl = url;
		mMethod = method;
		mProcessListener = listener;

		mHasExcute = false;

		// The fields start null, so this block runs on every construction.
		if (mHttpContext == null) {
			try {
				mCookieStore = new PersistentCookieStore(c);
			} catch (Exception e) {
				e.printStackTrace();
				mCookieStore = new BasicCookieStore();
			}
			mHttpContext = new BasicHttpContext();
			mHttpContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
		}
		// Order matters: generateHttpRequest reads mCookieStore and may call addStringParm for the
		// POST _xsrf token, so the store and the client must exist first.
		generateHttpClient();
		generateHttpRequest();
	}

	/**
	 * A repeated key overwrites the earlier value; HashMap keeps no insertion order, so params are
	 * sent in an unspecified order.
	 */
	public void addStringParm(String key, String Value) {
		if (mParms == null) {
			mParms = new HashMap<String, String>();
		}
		mParms.put(key, Value);
	}

	/**
	 * Keys of each per-file map built by addFileParm.
	 */
	private static final int POST_FILE_NAME = 1;
	private static final int POST_FILE_UPLOAD_PATH = 2;
	private static final int POST_FILE_LOCAL_PAHT = 3;

	public void setPostData(byte[] data) {
		mPostData = data;
	}

	public void setPostData(String string) {
		// Encodes with the platform default charset.
		setPostData(string.getBytes());
	}

	/**
	 * 添加http上传的文件 参数名,文件本地路径,服务器上的路径
	 * 
	 * @param filename
	 *            文件名称
	 * @param filePath
	 *            本地路径
	 * @param uploadpath
	 *            上传文件名
	 */
	public void addFileParm(String filename, String filePath,
			String uploadpath) {
		// Any file entry makes attachGetParms fail, so a GET with files returns null from excute.
		if (mFileParms == null) {
			mFileParms = new ArrayList<HashMap<Integer, String>>();
		}
		HashMap<Integer, String> hm = new HashMap<Integer, String>();
		hm.put(POST_FILE_NAME, filename);
		hm.put(POST_FILE_LOCAL_PAHT, filePath);
		hm.put(POST_FILE_UPLOAD_PATH, uploadpath);
		mFileParms.add(hm);
	}

	/**
	 * Must be called before excute to take effect.
	 */
	public void setCometMode() {
		mIsComet = true;
		// The constructor built the client with the normal timeouts; build it again for comet mode.
		mHttpClient = null;
		generateHttpClient();
	}

	/*
	 * 强制关闭当前http请求
	 */
	public void shutdown() {
		// HttpRequestBase.abort may be called from another thread to unblock an execute that is in
		// progress.
		mHttpClient.getConnectionManager().shutdown();

		mHttpRequest.abort();
	}

	public boolean hasException() {
		return mHasException;
	}

	/**
	 * 执行当前的http请求，方式为get或post byte ：读取结果。
	 * */
	public byte[] excute() {

		// A second call returns null without touching the network.
		if (!mHasExcute) {
			mHasExcute = true;
		} else {
			return null;
		}

		switch (mMethod) {
		case HTTP_METHOD_GET:
			if (!attachGetParms()) {
				return null;
			}
			break;
		case HTTP_METHOD_POST:
			if (!attachPostParms()) {
				return null;
			}
			break;
		default:
			return null;
		}

		Log.v("http "
				+ ((mMethod == HTTP_METHOD_GET) ? "get" : "post")
				+ " for " + mUrl);
		HttpResponse response;
		try {
			response = mHttpClient.execute(mHttpRequest, mHttpContext);
			this.mErrorCode = response.getStatusLine().getStatusCode();
			// Only status 200 yields data; any other code, 204 included, is logged and ends with
			// null.
			if (this.mErrorCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				long len = entity.getContentLength();
				// Integer division: 5000 bytes logs 4KB, and an unknown length of -1 logs 0KB.
				Log.v("get data length: " + (len / 1024) + "KB");
				if (is != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					// Reads at most 1024 bytes per call, and count is cumulative: a 2500-byte body
					// read in full chunks reports 1024, 2048, then 2500.
					while ((ch = is.read(buf)) != -1) {
						baos.write(buf, 0, ch);
						count += ch;
						if (this.mProcessListener != null)
							this.mProcessListener.OnProcess(0, 0, count,
									(int) len);
					}
					// The whole body is held in memory before it is returned.
					return baos.toByteArray();
				} else {
					Log.v("can't get inputstream when send something by htttp");
				}
			} else {
				Log.v("HTTP protocol return error status code:"
						+ String.valueOf(this.mErrorCode));
			}
		} catch (ClientProtocolException e) {
			Log.v("error when http request");
			this.mHasException = true;
			e.printStackTrace();
		} catch (Exception e) {
			Log.v("error when http request");
			this.mHasException = true;
			e.printStackTrace();
		} finally {
			// Each instance sends one request, so its connections are closed once it is done.
			mConnectManager.shutdown();
		}

		// Reached on a non-200 status, a null stream or an exception; getErrorCode stays 0 if no
		// response arrived at all.
		return null;
	}

	/**
	 * 执行当前的http请求，方式为get或post 返回结果换分装成string。
	 * 
	 * @return 结果字符串
	 */
	public String excuteForString() {
		// Decodes the bytes with the platform default charset.
		byte[] result = excute();
		if (result == null) {
			return null;
		} else {
			Log.v("return " + new String(result));
			return new String(result);
		}
	}

	/**
	 * 执行当前的http请求，方式为get或post 返回结果换分装成JSONObject。
	 * 
	 * @return 结果json
	 */
	public JSONObject excuteForJson() {
		String result = excuteForString();
		if (result == null) {
			return null;
		} else {
			try {
				// The body must be a JSON object; an array or plain text gives null.
				return new JSONObject(result);
			} catch (JSONException e) {
				Log.v("error when encode json from string:" + result);
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 执行当前的http请求，方式为get或post 返回结果换分装成Bitmap。
	 * 
	 * @return 结果Bitmap
	 */
	public Bitmap excuteForBitmap() {
		byte[] result = excute();
		if (result == null) {
			return null;
		} else {
			// BitmapFactory returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(result, 0, result.length);
		}
	}

	/**
	 * HTTP status of the response, or 0 before excute or when no response was received.
	 */
	public int getErrorCode() {
		return this.mErrorCode;
	}

	private void generateHttpClient() {
		if (mHttpClient != null) {
			return;
		}

		final HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// Sends Expect: 100-continue so the server can refuse a POST before its body is sent.
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Waits up to 100 seconds for a connection from the pool.
		ConnManagerParams.setTimeout(params, 100000);
		if (!mIsComet) {
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
		} else {
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
		}

		final SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// Kept in a field so excute can shut it down once the request finishes.
		mConnectManager = new ThreadSafeClientConnManager(params,
				schReg);

		mHttpClient = new DefaultHttpClient(mConnectManager, params);
	}

	private void generateHttpRequest() {
		switch (mMethod) {
		case HTTP_METHOD_GET:
			mHttpRequest = new HttpGet();
			break;
		case HTTP_METHOD_POST:
			mHttpRequest = new HttpPost();
			try {
				URL url = new URL(mUrl);
				String domain = url.getHost();
				if (domain.startsWith("www.")) {
					domain = domain.substring(4);
				}
				List<Cookie> Cookies = mCookieStore.getCookies();
				for (Cookie c : Cookies) {
					if (c.getName().equals("_xsrf")
							&& c.getDomain().equals(domain)) {
						this.addStringParm("_xsrf", c.getValue());
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private Boolean attachGetParms() {
		if (mFileParms != null) {
			return false; // get method only support url, not support file
		}

		if (mParms == null) {
			try {
				// Without params, the URL is used unchanged.
				mHttpRequest.setURI(new URI(mUrl.toString()));
				return true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false; // 链接格式不正确
			}
		}

		StringBuilder url = new StringBuilder(mUrl);
		Iterator<Map.Entry<String, String>> iter = mParms.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();

			try {
				// Each value is form-encoded, then slashes are restored and spaces switched to
				// %20: "a b/c" becomes "a+b%2Fc", then "a%20b/c". Keys are appended unencoded.
				value = URLEncoder.encode(value).replaceAll("%2F", "/")
						.replaceAll("\\+", "%20");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("error when urlencode url");
				return false;
			}

			// The first param gets "?" unless the URL already contains one, so a URL ending in
			// "?page=1" receives "&key=value".
			if (url.indexOf("?") == -1) {
				url.append("?").append(key).append("=").append(value);
			} else {
				url.append("&").append(key).append("=").append(value);
			}
		}

		try {
			mHttpRequest.setURI(new URI(url.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends the raw post data if set, else mParms as a UTF-8 form body; with no parameters the body
	 * is empty.
	 */
	private Boolean attachPostParms() {
		try {
			mHttpRequest.setURI(new URI(mUrl.toString()));
		} catch (URISyntaxException e1) {
			Log.v("error ocured wen encode the url " + mUrl);
			e1.printStackTrace();
			return false;
		}
		mHttpRequest.setHeader("Charset", "UTF-8");
		try {
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (mParms != null) {
				Set<String> keys = mParms.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					pairs.add(new BasicNameValuePair(key, mParms.get(key)));
				}
			}

			// Pairs are encoded as UTF-8 form data: a=1 and b="x y" become "a=1&b=x+y"; the entity
			// is built even when mPostData replaces it.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			((HttpPost) mHttpRequest).setEntity(mPostData != null ? new ByteArrayEntity(mPostData) : p_entity);

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
