/*
 * Stand-in for the app's servers, which cannot be reached here: the museum's events server that
 * serves appevent.csv, and the app's push server that takes device registrations (GCMUtil's
 * http://ssss). JDK only. The app's fixed http URLs reach it when the JVM's proxy setting points
 * here (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 *
 *   java stubs/standin/StandInServer.java 8080 /CE/Museum/Space/AstroCalendar/appevent.csv=stubs/standin/appevent.csv
 *
 * Each PATH=FILE argument serves FILE at PATH; a request carrying device and token parameters is
 * recorded as a push registration and answered "OK"; anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public final Map<String, Path> files = new HashMap<String, Path>();
	/** Recorded push registrations: each the request's parameters (device, token...). */
	public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		StandInServer standIn = new StandInServer();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			standIn.files.put(pair[0], Paths.get(pair[1]));
		}
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("stand-in server on 127.0.0.1:" + standIn.port());
	}

	/** Listens on 127.0.0.1 at the port (0 picks a free one). */
	public StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
		byte[] body;
		int status = 200;
		if (files.containsKey(path)) {
			body = Files.readAllBytes(files.get(path));
		} else if (parameters.containsKey("device") && parameters.containsKey("token")) {
			registrations.add(parameters);
			System.out.println("push registration: " + parameters);
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
