/*
 * Watching a contact's journey in the stand-in backend (see WomServer): the journey fetched with the app's
 * credentials (rest_app_id, rest_app_secret) in place of a user's token, and its live feed, a websocket server
 * (Java-WebSocket) at wom_web_socket_url + tracking pin, on the port after the HTTP server's. Each time a journey
 * changes (Events: check-in, note, photo, extension, emergency, end) every watcher of its pin gets the whole
 * journey as event JSON. What a watcher sends (the app's keep-alive "") is ignored.
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Watcher implements WomServer.Area {
	static final String WATCH_PATH = "/watch/";

	private final WomServer server;
	private final Events events;
	private WebSocketServer socketServer;

	Watcher(WomServer server, Events events) {
		this.server = server;
		this.events = events;
		events.onChange = this::push;
		server.route("GET", WomServer.WOM_API + "events/{appId}/{appSecret}/{eventId}", this::contactEvent);
	}

	@Override
	public void reset() {
		for (WebSocket watcher : socketServer.getConnections()) {
			watcher.close();
		}
	}

	/** Opens the websocket server on the port; returns once it listens. */
	void start(int port) {
		CountDownLatch started = new CountDownLatch(1);
		Exception[] failure = new Exception[1];
		socketServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onOpen(WebSocket watcher, ClientHandshake handshake) {
				String path = handshake.getResourceDescriptor();
				String pin = path.startsWith(WATCH_PATH) ? path.substring(WATCH_PATH.length()) : "";
				if (event(pin) == null) {
					watcher.close(CloseFrame.POLICY_VALIDATION, "This journey was not found.");
				} else {
					watcher.setAttachment(pin);
				}
			}

			@Override
			public void onMessage(WebSocket watcher, String message) {
			}

			@Override
			public void onClose(WebSocket watcher, int code, String reason, boolean remote) {
			}

			@Override
			public void onError(WebSocket watcher, Exception e) {
				if (watcher == null) {
					failure[0] = e;
					started.countDown();
				}
			}
		};
		socketServer.setReuseAddr(true);
		socketServer.start();
		try {
			started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null || started.getCount() > 0) {
			throw new IllegalStateException("cannot start the watcher feed on port " + port, failure[0]);
		}
	}

	private Events.Event event(String pin) {
		synchronized (server) {
			for (Events.Event event : events.events) {
				if (event.trackingPin.equals(pin)) {
					return event;
				}
			}
			return null;
		}
	}

	/** How many watchers the journey of this tracking pin has. */
	public int watchers(String pin) {
		int count = 0;
		for (WebSocket watcher : socketServer.getConnections()) {
			if (pin.equals(watcher.getAttachment()) && watcher.isOpen()) {
				count++;
			}
		}
		return count;
	}

	private void push(Events.Event event) {
		String json = events.eventJson(event).toString();
		for (WebSocket watcher : socketServer.getConnections()) {
			if (event.trackingPin.equals(watcher.getAttachment()) && watcher.isOpen()) {
				watcher.send(json);
			}
		}
	}

	/** Any user's journey, for the app itself (a contact watching it). */
	private WomServer.Reply contactEvent(WomServer.Request request) {
		if (!Accounts.APP_ID.equals(request.param("appId")) || !Accounts.APP_SECRET.equals(request.param("appSecret"))) {
			return WomServer.Reply.error(401, "Unknown app.");
		}
		for (Events.Event event : events.events) {
			if (String.valueOf(event.eventId).equals(request.param("eventId"))) {
				return WomServer.Reply.ok(events.eventJson(event));
			}
		}
		return WomServer.Reply.okError("This journey was not found.");
	}
}
