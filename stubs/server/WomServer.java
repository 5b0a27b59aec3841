/*
 * Stand-in for the app's backend (the WOM server, which can't be had here): one small HTTP server on this
 * machine, in memory, doing the work from the requests it gets. Its paths are the app's own URL pieces
 * (res/values/strings*.xml: wom_rest_base_url + rest_*). Each area of the app keeps its state and routes
 * in its own class, added in the constructor. Tests and the start run it in-process (WomServer.start());
 * it also runs alone:  java -cp <classpath> server.WomServer [port]
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WomServer {
	/** The port the app's URL strings name; the setting wom.server.port (or the first argument) changes it. */
	public static final int DEFAULT_PORT = 18089;
	public static final String WOM_API = "/wom/api/";

	private static WomServer running;

	private final HttpServer httpServer;
	private final List<Route> routes = new ArrayList<Route>();
	private final List<Area> areas = new ArrayList<Area>();

	public final Accounts accounts;
	public final Contacts contacts;
	public final SaferStreets saferStreets;
	public final Events events;
	public final Watcher watcher;

	/** State and routes of one area of the app. */
	public interface Area {
		void reset();

		/** Adds this area's part of the user reply (UserResponse). */
		default void describe(Accounts.User user, JsonObject reply) {
		}
	}

	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private WomServer(int port) throws IOException {
		accounts = add(new Accounts(this));
		add(new MenuRoutes(this));
		contacts = add(new Contacts(this, accounts));
		saferStreets = add(new SaferStreets(this));
		events = add(new Events(this, accounts, contacts));
		add(new History(this, accounts, events));
		add(new Segment(this));
		watcher = add(new Watcher(this, events));

		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.createContext("/", this::serve);
		httpServer.start();
		watcher.start(port + 1);
	}

	private <T extends Area> T add(T area) {
		areas.add(area);
		return area;
	}

	/**
	 * Starts the server once per process, on the port of the setting wom.server.port. While another
	 * process holds the port (another test run on this machine), it waits up to ten minutes for it.
	 */
	public static synchronized WomServer start() {
		long giveUp = System.currentTimeMillis() + 600000;
		while (running == null) {
			try {
				running = new WomServer(Integer.getInteger("wom.server.port", DEFAULT_PORT));
			} catch (BindException e) {
				if (System.currentTimeMillis() > giveUp) {
					throw new IllegalStateException("the stand-in server's port stays taken", e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					throw new IllegalStateException(interrupted);
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the stand-in server", e);
			}
		}
		return running;
	}

	/** Forgets everything it was told. */
	public synchronized void reset() {
		for (Area area : areas) {
			area.reset();
		}
	}

	void describe(Accounts.User user, JsonObject reply) {
		for (Area area : areas) {
			area.describe(user, reply);
		}
	}

	/** Routes method + path; a path piece {name} matches one segment. A trailing "/" is ignored. */
	public void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, trim(pattern).split("/"), handler));
	}

	private static String trim(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String[] path = trim(exchange.getRequestURI().getPath()).split("/");
			reply = Reply.error(404, "Not found: " + exchange.getRequestURI().getPath());
			for (Route route : routes) {
				Map<String, String> params = route.match(exchange.getRequestMethod(), path);
				if (params != null) {
					Request request = new Request(exchange, params, body);
					synchronized (this) {
						reply = route.handler.handle(request);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, String.valueOf(e));
		}
		byte[] out = reply.bytes != null ? reply.bytes : reply.json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static final class Route {
		final String method;
		final String[] pattern;
		final Handler handler;

		Route(String method, String[] pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}

		Map<String, String> match(String requestMethod, String[] path) {
			if (!method.equals(requestMethod) || path.length != pattern.length) {
				return null;
			}
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < path.length; i++) {
				if (pattern[i].startsWith("{")) {
					params.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
				} else if (!pattern[i].equals(path[i])) {
					return null;
				}
			}
			return params;
		}
	}

	/** One request: its path pieces, headers and body. */
	public static final class Request {
		private final HttpExchange exchange;
		private final Map<String, String> params;
		public final byte[] body;

		Request(HttpExchange exchange, Map<String, String> params, byte[] body) {
			this.exchange = exchange;
			this.params = params;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The body as a JSON object (empty when there is none). */
		public JsonObject json() {
			if (body.length == 0) {
				return new JsonObject();
			}
			return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}

		/** The token of an "Authorization: Bearer <token>" header, or null. */
		public String bearerToken() {
			String authorization = header("Authorization");
			return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
		}
	}

	/** A JSON reply with its HTTP status, or a stored file's bytes. */
	public static final class Reply {
		final int status;
		final JsonElement json;
		final String contentType;
		final byte[] bytes;

		private Reply(int status, JsonElement json) {
			this.status = status;
			this.json = json == null ? JsonNull.INSTANCE : json;
			this.contentType = "application/json; charset=utf-8";
			this.bytes = null;
		}

		private Reply(String contentType, byte[] bytes) {
			this.status = 200;
			this.json = JsonNull.INSTANCE;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		/** A file (an uploaded photo) as it was stored. */
		public static Reply file(String contentType, byte[] bytes) {
			return new Reply(contentType, bytes);
		}

		public static Reply ok(JsonElement json) {
			return new Reply(200, json);
		}

		public static Reply error(int status, String errorMessage) {
			JsonObject json = new JsonObject();
			json.addProperty("errorMessage", errorMessage);
			return new Reply(status, json);
		}

		/** An error the app reads from a 2xx body (its loopj calls drop the body of other replies). */
		public static Reply okError(String errorMessage) {
			return error(200, errorMessage);
		}

		public static Reply status(int status, JsonObject json) {
			return new Reply(status, json);
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("wom.server.port", args[0]);
		}
		start();
		System.out.println("Stand-in server on http://127.0.0.1:" + Integer.getInteger("wom.server.port", DEFAULT_PORT) + WOM_API);
	}
}
