/*
 * Tests HttpRequest. In the first test, a POST sends its body as given to the login endpoint of
 * the local server and the reply's status reads 1. In the second, comet mode sets the client's
 * socket timeout to 120000 ms, which is read from the private mHttpClient through reflection, so
 * renaming that field breaks the test.
 */
package com.rentarex.client.net;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Servers;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * The base URL comes from the api.base.url system property.
	 */
	private static final String LOGIN = System.getProperty("api.base.url") + "/mobile/service/v1/user/login";

	@Test
	public void postSendsTheRawData() throws Exception {
		Servers.start();
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), LOGIN, HttpRequest.HTTP_METHOD_POST);
		request.setPostData("email=student&password=123456");
		// The body is a form-encoded string passed as is; status 1 means the login was accepted.
		assertEquals(1, request.excuteForJson().getInt("status"));
	}

	@Test
	public void cometModeWaitsTwoMinutes() throws Exception {
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), LOGIN);
		request.setCometMode();
		Field client = HttpRequest.class.getDeclaredField("mHttpClient");
		client.setAccessible(true);
		assertEquals(120000, HttpConnectionParams.getSoTimeout(((DefaultHttpClient) client.get(request)).getParams()));
	}
}
