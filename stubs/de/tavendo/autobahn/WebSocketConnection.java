/*
 * Stand-in for de.tavendo.autobahn's WebSocketConnection (see WebSocket): a websocket client on
 * Java-WebSocket's WebSocketClient. It holds its observer strongly (the fork keeps only a weak reference)
 * and reports to it on the main thread, as the fork does.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private URI uri;
	private WebSocketConnectionObserver observer;
	private WebSocketClient client;
	private boolean closing;

	public WebSocketConnection() {
	}

	/**
	 * Opens the connection in the background; the observer hears of it (onOpen or onClose).
	 */
	public void connect(URI uri, WebSocketConnectionObserver observer) throws WebSocketException {
		String scheme = uri.getScheme();
		if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
			throw new WebSocketException("unsupported scheme for websockets URI: " + uri);
		}
		if (isConnected()) {
			throw new WebSocketException("already connected");
		}
		this.uri = uri;
		this.observer = observer;
		open();
	}

	private void open() {
		closing = false;
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				report(new Runnable() {
					@Override
					public void run() {
						observer.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				report(new Runnable() {
					@Override
					public void run() {
						observer.onTextMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				report(new Runnable() {
					@Override
					public void run() {
						observer.onBinaryMessage(payload);
					}
				});
			}

			@Override
			public void onClose(int code, final String reason, boolean remote) {
				final WebSocketConnectionObserver.WebSocketCloseNotification notification;
				if (closing || code == CloseFrame.NORMAL) {
					notification = WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL;
				} else if (code == CloseFrame.NEVER_CONNECTED) {
					notification = WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
				} else if (code == CloseFrame.PROTOCOL_ERROR) {
					notification = WebSocketConnectionObserver.WebSocketCloseNotification.PROTOCOL_ERROR;
				} else {
					notification = WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST;
				}
				report(new Runnable() {
					@Override
					public void run() {
						observer.onClose(notification, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		client.connect();
	}

	private void report(Runnable callback) {
		mainThread.post(callback);
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void sendTextMessage(String payload) {
		if (isConnected()) {
			client.send(payload);
		}
	}

	/**
	 * Opens the last connection again unless it is open; false when there was none.
	 */
	public boolean reconnect() {
		if (uri == null || isConnected()) {
			return false;
		}
		open();
		return true;
	}

	public void disconnect() {
		closing = true;
		if (client != null) {
			client.close();
		}
	}
}
