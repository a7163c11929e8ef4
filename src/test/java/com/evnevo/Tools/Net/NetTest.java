/*
 * Starts a local HttpServer for each test and checks the network helpers against it. The handler
 * records every request in seen, then answers by path: /image gets a PNG, /array a two-object JSON
 * array, /flaky a 500 while failures is positive, and anything else a JSON echo of the query and
 * body. The retry tests run blocking calls on a worker thread while the test thread pumps the main
 * looper and clicks dialog buttons.
 */
package com.evnevo.Tools.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	HttpServer server;
	String base;
	/**
	 * The server's handler threads add to this list while the test thread reads it, hence a
	 * concurrent list.
	 */
	final List<String> seen = new CopyOnWriteArrayList<String>();
	/** How many requests to /flaky fail with 500 before one succeeds. */
	final AtomicInteger failures = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getRawQuery();
			// A GET has an empty body and a null query prints as "null", giving entries such as
			// "POST /post null city=Sha+Tin" or "GET /ping null " with a trailing space.
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + query + " " + body);
			String path = exchange.getRequestURI().getPath();
			byte[] reply;
			int status = 200;
			if (path.equals("/image")) {
				// a plain stream, as Android's URL.getContent gives (the JVM would turn image/* into AWT)
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				reply = Files.readAllBytes(Paths.get("src/main/res/drawable/calendar_today.png"));
			}
			else if (path.equals("/array"))
				reply = "[{\"a\":1},{\"b\":2}]".getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/flaky") && failures.getAndDecrement() > 0) {
				status = 500;
				reply = "busy".getBytes(StandardCharsets.UTF_8);
			} else
				reply = ("{\"query\":\"" + (query == null ? "" : query) + "\",\"body\":\"" + body + "\"}\n")
						.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", "Sha Tin");
		return params;
	}

	@Test
	public void getAndPostSendTheirParametersAndParseJson() throws Exception {
		assertEquals("city=Sha+Tin", JSONHandler.getjson(base + "/get", params()).getString("query"));
		assertEquals("city=Sha+Tin", JSONHandler.postjson(base + "/post", params()).getString("body"));
		assertTrue(seen.contains("POST /post null city=Sha+Tin"));
		// Splitting the echo line on quotes gives {, query, :, city=Sha+Tin and so on, so index 3
		// is the query value; trim drops the trailing newline.
		assertEquals("city=Sha+Tin", NetUtil.getResult(base + "/x?city=Sha+Tin").trim().split("\"")[3]);
		JSONArray array = JSONHandler.getJSONArray(base + "/array");
		assertEquals(2, array.length());
		assertEquals(2, JSONHandler.postJSONArray(base + "/array", params()).getJSONObject(1).getInt("b"));
	}

	@Test
	public void anArrayGivesItsLastObjectAndFailuresGiveEmpty() {
		JSONObject last = JSONHandler.getjson(base + "/array");
		assertEquals(2, last.optInt("b"));
		// Nothing listens on port 1, so the connection fails and an empty object comes back.
		assertEquals(0, JSONHandler.getjson("http://127.0.0.1:1/none").length());
		// /get answers with an object, which cannot be read as an array, so the result is an empty
		// array.
		assertEquals(0, JSONHandler.getJSONArray(base + "/get").length());
	}

	@Test
	public void urlReadersFetchTextAndImages() {
		assertEquals("{\"query\":\"a=1\",\"body\":\"\"}\n", JSONHandler.geturldata(base + "/data?a=1"));
		JSONHandler.runurl(base + "/ping");
		assertTrue(seen.contains("GET /ping null "));
		Drawable image = JSONHandler.loadImageFromUrl(base + "/image");
		assertNotNull(image);
		assertTrue(image.getIntrinsicWidth() > 0);
		assertNull(JSONHandler.geturldata("http://127.0.0.1:1/none"));
	}

	/** Runs the blocking call off the main thread and answers its dialogs as the user would. */
	static InputStream answering(Future<InputStream> call, int... buttons) throws Exception {
		int answered = 0;
		// At most 200 rounds of 25 ms, about five seconds, before giving up on the worker.
		for (int i = 0; i < 200 && !call.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing is answered, so a dismissed one is not clicked
			// again, and there are never more clicks than buttons given.
			if (dialog != null && dialog.isShowing() && answered < buttons.length) {
				dialog.getButton(buttons[answered++]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(25);
		}
		assertEquals(buttons.length, answered);
		return call.get();
	}

	@Test
	public void retryAsksAfterAFailureAndYesRetriesNoGivesUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExecutorService worker = Executors.newSingleThreadExecutor();
		RetryNetUtil retry = new RetryNetUtil(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// One failure followed by a yes: the helper retries, so two POSTs to /flaky are recorded
		// and the second returns the echo.
		failures.set(1);
		InputStream stream = answering(worker.submit(() -> retry.getPostResultInputStreamInit(base + "/flaky")),
				DialogInterface.BUTTON_POSITIVE);
		assertTrue(new String(stream.readAllBytes(), StandardCharsets.UTF_8).contains("query"));
		assertEquals(2, seen.stream().filter(s -> s.startsWith("POST /flaky")).count());

		// With five failures, the first no ends the call with null after a single dialog.
		failures.set(5);
		assertNull(answering(worker.submit(() -> retry.getPostResultInputStreamInit(base + "/flaky")),
				DialogInterface.BUTTON_NEGATIVE));
		worker.shutdown();
	}

	@Test
	public void retryWaitsForANetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// The active network now reports disconnected, so the helper shows its network message
		// instead of sending.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RetryNetUtil retry = new RetryNetUtil(activity);
		shadowOf(Looper.getMainLooper()).idle();
		ExecutorService worker = Executors.newSingleThreadExecutor();
		Future<InputStream> call = worker.submit(() -> retry.getPostResultInputStreamInit(base + "/post"));
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(retry.strPopupNetworkMessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Back does not dismiss this dialog, and nothing has been sent while it waits.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(seen.isEmpty());
		// Once the network is restored, a yes lets the call through, and exactly one request
		// reaches the server.
		shadowOf(cm).setActiveNetworkInfo(connected);
		assertNotNull(answering(call, DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, seen.size());
		worker.shutdown();
	}
}
