/*
 * Stand-in for de.tavendo.autobahn's WebSocketException (see WebSocket): a connection that can't be started.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
