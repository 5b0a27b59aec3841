/*
 * Segment's servers in the stand-in backend (see WomServer; the app's analytics_base_url points here): the project
 * settings the Segment library loads before it sends anything, and the uploads of its batches of calls, which are
 * kept (calls).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Segment implements WomServer.Area {
	/** The calls (screen, track, ...) uploaded, oldest first. */
	public final List<JsonObject> calls = new ArrayList<JsonObject>();

	Segment(WomServer server) {
		server.route("GET", "/segment/v1/projects/{writeKey}/settings", this::settings);
		server.route("POST", "/segment/v1/import", this::upload);
	}

	@Override
	public void reset() {
		calls.clear();
	}

	/** Only Segment's own destination, with no tracking plan. */
	private WomServer.Reply settings(WomServer.Request request) {
		// Real Segment settings list the destinations enabled for the write key's project; this
		// stub always returns Segment's own destination alone, for any key.
		JsonObject segment = new JsonObject();
		segment.addProperty("apiKey", request.param("writeKey"));
		JsonObject integrations = new JsonObject();
		integrations.add("Segment.io", segment);
		JsonObject settings = new JsonObject();
		settings.add("integrations", integrations);
		settings.add("plan", new JsonObject());
		return WomServer.Reply.ok(settings);
	}

	private WomServer.Reply upload(WomServer.Request request) {
		for (JsonElement call : request.json().getAsJsonArray("batch")) {
			calls.add(call.getAsJsonObject());
		}
		return WomServer.Reply.ok(new JsonObject());
	}
}
