/*
 * Builds a fresh Apache HttpClient for each request, with connect and read timeouts and only the
 * http scheme registered. It runs the request, reads the whole body as UTF-8 text and closes the
 * client. The two public entry points differ only in where the parameters go: GET puts them in the
 * query string and POST puts them in a form body, both built by toPairs.
 */
package com.evnevo.Tools.Net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP GET and POST that return the response body as text. The client follows the JVM's
 * system properties, proxy settings included. It speaks plain http only: Android's own legacy
 * org.apache.http classes clash with HttpClient's SSL socket factory.
 */
public class NetUtil {

	public static String getResult(String url) throws ClientProtocolException, IOException {
		// Thirty seconds, applied separately to connecting and to each wait for data.
		return getResult(url, null, 30000);
	}

	/**
	 * GET with the parameters appended to the query string.
	 */
	public static String getResult(String url, Map params, int timeoutMs) throws ClientProtocolException, IOException {
		try {
			URIBuilder builder = new URIBuilder(url);
			// addParameter appends to any query the URL already has rather than replacing it.
			for (NameValuePair pair : toPairs(params))
				builder.addParameter(pair.getName(), pair.getValue());
			return execute(new HttpGet(builder.build()), timeoutMs);
		} catch (java.net.URISyntaxException e) {
			// Wrapping keeps a malformed URL within the two declared exception types.
			throw new ClientProtocolException(e);
		}
	}

	/**
	 * POST with the parameters sent as a UTF-8 form.
	 */
	public static String getPostResult(String url, Map params, int timeoutMs) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
		return execute(post, timeoutMs);
	}

	private static List<NameValuePair> toPairs(Map params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			// Keys and values become text through String.valueOf, so a null value is sent as the
			// text "null"; a null map gives an empty list and so no parameters.
			for (Object key : params.keySet())
				pairs.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(params.get(key))));
		}
		return pairs;
	}

	private static String execute(HttpUriRequest request, int timeoutMs) throws ClientProtocolException, IOException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMs)
				.setSocketTimeout(timeoutMs).build();
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(schemes))
				.setDefaultRequestConfig(config).build();
		try {
			// The body is read in full before the finally block closes the client and frees its
			// connection.
			return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
