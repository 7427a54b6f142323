/*
 * Sends GET and POST requests through one lazily built Apache HttpClient shared by the whole
 * process and returns response bodies as byte arrays. getHttpConnection hands out the single
 * instance; each request method gets the client from getClient, executes, copies the client's
 * cookies into the cookies and urlForCookies strings, then turns the status code into either a
 * body or an HttpResponseException. Only a 200 with a non-empty, non-WML entity yields data; every
 * other outcome throws. doAPPUpdatePost instead returns the raw response for ranged downloads.
 */
package com.calnolor.cpicmobilelife.cs.http;

import android.net.ConnectivityManager;

import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpConnection {
	private static HttpConnection _httpInstance = null;
	/**
	 * Built on first use by getClient and kept for the life of the instance, so its connection
	 * pool and cookie store are shared by all requests.
	 */
	private DefaultHttpClient client ;
	/**
	 * Holds the last string handleCookies built from the cookie store; stays null until a response
	 * leaves at least one cookie in the store.
	 */
	private String cookies;
	private String urlForCookies;
	private static final MyLogger logger = MyLogger.getLogger();
	
	public String getUrlForCookies() {
		return urlForCookies;
	}

	public String getCookies() {
		return cookies;
	}
	
	private HttpConnection() {
	}
	
	private DefaultHttpClient getClient(){
		
		// Created once; later calls reuse the same client and its settings.
		if(client==null){
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("http", sf, 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Sends Expect: 100-continue on requests that carry a body, letting the server refuse
			// before the body is transmitted.
			HttpProtocolParams.setUseExpectContinue(params, true);

			// Both connecting and waiting for data give up after 10 seconds, which reaches the
			// caller as an IOException.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpConnectionParams.setSocketBufferSize(params, 512);
			
			// A thread-safe pool lets several task threads execute requests on the one client at
			// the same time.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(ccm, params);
			// Retries a failed request up to 3 times, but not once the request has been fully
			// sent, so a POST that reached the server is not repeated.
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		}
		
		return client;
	}
	
	/**
	 * 返回HttpConnection实例
	 * 
	 * @return 唯一HttpConnection实例，单例模式
	 */
	public static HttpConnection getHttpConnection() {
		if (_httpInstance == null) {
			_httpInstance = new HttpConnection();
		}
		return _httpInstance;
	}
	
	public byte[] doHttpRequest(int httpMethodType, String httpUri)
			throws org.apache.http.client.HttpResponseException,
			ClientProtocolException, IOException {
		// Any method value other than BaseUserTask.GET sends a POST with no body.
		return httpMethodType == BaseUserTask.GET ? doGet(httpUri)
				: doPost(httpUri);
	}
	public byte[] doHttpRequest(String httpUri, Map<String, String> postPair)
			throws org.apache.http.client.HttpResponseException,
			ClientProtocolException, IOException {
		return doPost(httpUri, postPair);
	}
	

	private byte[] doPost(String url) throws ClientProtocolException,
			IOException, HttpResponseException {
		HttpPost _httpPost = new HttpPost(url);
		if(_httpPost==null){
			logger.e("======_httpPost====null=====");
		}
		DefaultHttpClient client = getClient();
		
		HttpResponse response = client.execute(_httpPost);
		// Cookies are captured right after execute and before the status is checked, so they are
		// recorded even for responses that then throw.
		handleCookies(client);

		int code = response.getStatusLine().getStatusCode();
		logger.e("url : " + url);
		logger.e("http response code : " + code);

		byte[] responseData = null;
		// Examples: 200 with an HTML body returns its bytes; 200 with a zero-length or wml-typed
		// entity throws with code 422; 304 leaves responseData null and reaches the check below,
		// throwing with code 304; 500 has its body consumed and throws with code 500.
		switch (code) {
		case HttpStatus.SC_OK:
			if (checkResponseEntity(response)) {
				responseData = EntityUtils.toByteArray(response.getEntity());
			} else {
				EntityUtils.consume(response.getEntity());
				throw new HttpResponseException(
						HttpStatus.SC_UNPROCESSABLE_ENTITY,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			break;

		case HttpStatus.SC_NOT_MODIFIED:
			break;

		default:
			// The body is read off so that the pooled connection is free for the next request.
			EntityUtils.consume(response.getEntity());
			responseData = null;
			break;
		}
		// 关闭过期的connection
		if(client!=null){
		// After each request, drops pooled connections whose keep-alive time has run out.
		client.getConnectionManager().closeExpiredConnections();
		}

		if (responseData == null || responseData.length == 0) {
			throw new HttpResponseException(code,
					"the content of http response is error , unprocessable entity : wml or empty");
		}
		return responseData;
	}

	private byte[] doPost(String url, Map<String, String> postPair)
			throws ClientProtocolException, IOException, HttpResponseException {
		HttpPost _httpPost = new HttpPost(url);
		// The form is UTF-8 URL-encoded from every map entry; with a null or empty map the POST is
		// sent without a body.
		if (postPair != null && postPair.size() > 0) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			for (String s : postPair.keySet()) {
				nameValuePairs.add(new BasicNameValuePair(s, postPair.get(s)));
			}
			_httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
		DefaultHttpClient client = getClient();

		HttpResponse response = client.execute(_httpPost);
		handleCookies(client);
		
		int code = response.getStatusLine().getStatusCode();
		logger.e("url : " + url);
		logger.e("http response code : " + code);

		byte[] responseData = null;
		switch (code) {
		case HttpStatus.SC_OK:
			if (checkResponseEntity(response)) {
				responseData = EntityUtils.toByteArray(response.getEntity());
			} else {
				EntityUtils.consume(response.getEntity());
				throw new HttpResponseException(
						HttpStatus.SC_UNPROCESSABLE_ENTITY,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			break;

		case HttpStatus.SC_NOT_MODIFIED:
			break;

		default:
			// The body is read off so that the pooled connection is free for the next request.
			EntityUtils.consume(response.getEntity());
			responseData = null;
			break;
		}
		// 关闭过期的connection
		if(client!=null){
		client.getConnectionManager().closeExpiredConnections();
		}

		if (responseData == null || responseData.length == 0) {
			throw new HttpResponseException(code,
					"the content of http response is error , unprocessable entity : wml or empty");
		}

		return responseData;
	}

	private byte[] doGet(String url) throws ClientProtocolException,
			IOException, HttpResponseException {
		HttpGet _httpGet = new HttpGet(url);
		DefaultHttpClient client = getClient();
		HttpResponse response = client.execute(_httpGet);
		handleCookies(client);
		
		int code = response.getStatusLine().getStatusCode();
		logger.e("url : " + url);
		logger.e("http response code : " + code);
		byte[] responseData = null;
		switch (code) {
		case HttpStatus.SC_OK:
			if (checkResponseEntity(response)) {
				responseData = EntityUtils.toByteArray(response.getEntity());
				
				logger.i("cookies at httpConnectionget server of jsessionId");
			} else {
				EntityUtils.consume(response.getEntity());
				throw new HttpResponseException(
						HttpStatus.SC_UNPROCESSABLE_ENTITY,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			break;
		case HttpStatus.SC_NOT_MODIFIED:
			break;
		default:
			// The body is read off so that the pooled connection is free for the next request.
			EntityUtils.consume(response.getEntity());
			responseData = null;
			break;
		}
		// 关闭过期的connection
		if(client!=null){
		client.getConnectionManager().closeExpiredConnections();
		}
		if (responseData == null || responseData.length == 0) {
			throw new HttpResponseException(code,
					"the content of http response is error , unprocessable entity : wml or empty");
		}
		return responseData;
	}
	
	private void handleCookies(DefaultHttpClient client) {
		// Cookies build up in the shared client's store across requests, so this sees every cookie
		// still held, not only those set by the latest response.
		List<Cookie> alCookies = client.getCookieStore().getCookies();
		if (alCookies == null || alCookies.size() <= 0) {
			return;
		} else {
			logger.i("got new alCookies, count= " + alCookies.size());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < alCookies.size(); i++) {
				Cookie cookie = alCookies.get(i);
				sb.append(cookie.getName());
				sb.append("=");
				sb.append(cookie.getValue());
				sb.append(";domain=");
				sb.append(cookie.getDomain());
				// The buffer grows by name=value;domain=... for each cookie, so after the loop
				// cookies holds all of them appended together and urlForCookies holds the last
				// cookie's domain.
				cookies = sb.toString();
				urlForCookies = cookie.getDomain();
				logger.i("new cookies for domain=" + urlForCookies);
			}
		}
		

	}

	public HttpResponse doAPPUpdatePost(long startPos, long packageSize,
			String url) throws ClientProtocolException, IOException,
			HttpResponseException {
		HttpPost _httpPost = new HttpPost(url);
		if(_httpPost==null){
			logger.e("======_httpPost====null=====");
		}
		_httpPost.addHeader("User-Agent",GlobalSetting.userAgent );
		
		// The x-up-bear-type header is added only when GlobalSetting.CURRENTNETTYPE reports a
		// Wi-Fi connection.
		if(GlobalSetting.CURRENTNETTYPE== ConnectivityManager.TYPE_WIFI){
			_httpPost.addHeader("x-up-bear-type","WLAN" );
		}
		
		// Example: startPos 1000 and packageSize 500 give the header value "bytes=1000-1500".
		long endPos=startPos+packageSize;
		String range="bytes="+startPos+"-"+endPos;
	
		_httpPost.addHeader("Range",range);
		DefaultHttpClient client = getClient();
		HttpResponse response = client.execute(_httpPost);

		int code = response.getStatusLine().getStatusCode();
		handleCookies(client);
		logger.e("url : " + url);
		logger.e("http response code : " + code);

		
		// 200, 304 and 206 return the raw response, with the entity still unread for the caller to
		// consume. Any other code has its body read off, freeing the pooled connection, and returns
		// null.
		switch (code) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_NOT_MODIFIED:
		case HttpStatus.SC_PARTIAL_CONTENT:
			break;
		default:
			EntityUtils.consume(response.getEntity());
			response = null;
			break;
		}
		return response;
	}
	
	private boolean checkResponseEntity(HttpResponse response) {
		// A content length of -1, meaning unknown, passes; only an explicit length of 0 or a
		// content type containing "wml" fails, and a missing content type passes.
		return response != null
				&& response.getEntity().getContentLength() != 0
				&& (response.getEntity().getContentType() == null || !response
						.getEntity().getContentType().getValue()
						.contains("wml"));
	}

	private String getSessionId(HttpResponse response) {
		if (GlobalSetting.CURRENTNETTYPE == ConnectivityManager.TYPE_MOBILE) {
			Header[] headers = response.getHeaders("sessionId");
			if (headers != null && headers.length > 0) {
				logger.d("....---....----...---->>>>SESSIONID received");
				return headers[0].getValue();
			}
		}
		return "";
	}


}
