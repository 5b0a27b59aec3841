/*
 * Journey history of the stand-in backend (see WomServer): the user's journeys that Events keeps, newest first,
 * a page at a time, and the photos and videos sent during a journey, at the links its event JSON names.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class History implements WomServer.Area {
	private final Accounts accounts;
	private final Events events;

	History(WomServer server, Accounts accounts, Events events) {
		this.accounts = accounts;
		this.events = events;
		server.route("GET", WomServer.WOM_API + "events/history/{token}/{offset}/{count}", this::page);
		server.route("GET", "/wom/media/{pin}/{file}", this::media);
	}

	/** Keeps nothing of its own: the journeys are Events'. */
	@Override
	public void reset() {
	}

	/** count journeys of the user from offset, newest first: {eventList: [event...]}. */
	private WomServer.Reply page(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		List<Events.Event> journeys = new ArrayList<Events.Event>();
		for (Events.Event event : events.events) {
			if (event.user == user) {
				journeys.add(0, event);
			}
		}
		int offset = Integer.parseInt(request.param("offset"));
		int end = Math.min(journeys.size(), offset + Integer.parseInt(request.param("count")));
		JsonArray page = new JsonArray();
		for (int i = offset; i < end; i++) {
			page.add(events.eventJson(journeys.get(i)));
		}
		JsonObject reply = new JsonObject();
		reply.add("eventList", page);
		return WomServer.Reply.ok(reply);
	}

	/** Photo number n (file n.jpg) or video number n (n.mp4) of the journey with this tracking pin. */
	private WomServer.Reply media(WomServer.Request request) {
		String file = request.param("file");
		for (Events.Event event : events.events) {
			if (event.trackingPin.equals(request.param("pin")) && file.matches("\\d+\\.(jpg|mp4)")) {
				int n = Integer.parseInt(file.substring(0, file.length() - 4));
				boolean photo = file.endsWith(".jpg");
				List<byte[]> files = photo ? event.photos : event.videos;
				if (n < files.size()) {
					return WomServer.Reply.file(photo ? "image/jpeg" : "video/mp4", files.get(n));
				}
			}
		}
		return WomServer.Reply.error(404, "This file was not found.");
	}
}
