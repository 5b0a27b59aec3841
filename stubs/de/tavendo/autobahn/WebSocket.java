/*
 * Stand-in for de.tavendo.autobahn's WebSocket interface (the SecureWebSockets fork of AutobahnAndroid, not
 * served by any registry): just the observer a WebSocketConnection reports to.
 */
package de.tavendo.autobahn;

public interface WebSocket {

	interface WebSocketConnectionObserver {
		enum WebSocketCloseNotification {
			NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
		}

		void onOpen();

		void onClose(WebSocketCloseNotification code, String reason);

		void onTextMessage(String payload);

		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}
}
