/*
 * Journeys of the stand-in backend (see WomServer): a user's timed or emergency events with their start, duration,
 * tracking pin and URL, the route of location check-ins, notes, photos, videos, shares with contacts, extension and end,
 * and the crime reports sent after an event. Event JSON keys are those of the app's model/EventVO.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

public final class Events implements WomServer.Area {
	/** The "no notes" message: the app shows its own name's event message as an event without notes. */
	static final String NO_NOTES = "Watch Over Me";

	public static final class Event {
		public final long eventId;
		public final Accounts.User user;
		public String eventType;
		public long startTime;
		public long updatedAt;
		/** Minutes. */
		public int duration;
		public Long confirmSafetyTime;
		public String message = NO_NOTES;
		public final String trackingPin;
		/** The route: {latitude, longitude} of each check-in. */
		public final List<double[]> trackingLog = new ArrayList<double[]>();
		public final List<byte[]> photos = new ArrayList<byte[]>();
		/** Emergency and expiry videos (the uploads' file parts). */
		public final List<byte[]> videos = new ArrayList<byte[]>();
		/** Ids of the contacts the journey was shared with. */
		public final List<Long> sharedWith = new ArrayList<Long>();

		Event(long eventId, Accounts.User user, String trackingPin) {
			this.eventId = eventId;
			this.user = user;
			this.trackingPin = trackingPin;
			this.startTime = this.updatedAt = System.currentTimeMillis();
		}

		public boolean running() {
			return confirmSafetyTime == null;
		}
	}

	/** A report of what happened, sent after an event. */
	public static final class CrimeReport {
		public final Event event;
		public final String note;
		public final String crimeType;

		CrimeReport(Event event, String note, String crimeType) {
			this.event = event;
			this.note = note;
			this.crimeType = crimeType;
		}
	}

	private final Accounts accounts;
	private final Contacts contacts;
	private final SecureRandom random = new SecureRandom();
	public final List<Event> events = new ArrayList<Event>();
	public final List<CrimeReport> crimeReports = new ArrayList<CrimeReport>();
	private long nextEventId = 1;
	/** Hears of each change of a journey (Watcher). */
	Consumer<Event> onChange = event -> {
	};

	Events(WomServer server, Accounts accounts, Contacts contacts) {
		this.accounts = accounts;
		this.contacts = contacts;
		String api = WomServer.WOM_API;
		server.route("POST", api + "events", this::register);
		server.route("PUT", api + "events/{eventId}", this::update);
		server.route("GET", api + "events/{token}/{eventId}", this::detail);
		server.route("POST", api + "events/end", onRunningEvent(this::end));
		server.route("POST", api + "events/extend", onRunningEvent(this::extend));
		server.route("POST", api + "events/share", this::share);
		server.route("POST", api + "events/checkin", onRunningEvent(this::checkIn));
		server.route("POST", api + "crimes/{token}", this::reportCrime);
		server.route("POST", api + "events/video/{token}/{eventId}", this::uploadVideo);
		server.route("GET", "/wom/track/{pin}", this::track);
	}

	@Override
	public void reset() {
		events.clear();
		crimeReports.clear();
		nextEventId = 1;
	}

	@Override
	public void describe(Accounts.User user, JsonObject reply) {
		Event latest = null;
		for (Event event : events) {
			if (event.user == user) {
				latest = event;
			}
		}
		if (latest != null) {
			reply.add("userLatestEvent", eventJson(latest));
		}
		// The running journeys of the users who list this user as a contact (the app's ContactEventVO).
		JsonArray contactEvents = new JsonArray();
		for (Event event : events) {
			if (event.running() && contacts.lists(event.user, user)) {
				JsonObject json = new JsonObject();
				json.addProperty("eventId", event.eventId);
				json.addProperty("eventType", event.eventType);
				json.addProperty("name", event.user.name);
				json.addProperty("eventStartTime", event.startTime);
				json.addProperty("eventStart", true);
				json.addProperty("confirmSafety", false);
				contactEvents.add(json);
			}
		}
		reply.add("contactEventList", contactEvents);
	}

	/** The user's event that has not ended, or null. */
	public synchronized Event runningEvent(Accounts.User user) {
		for (Event event : events) {
			if (event.user == user && event.running()) {
				return event;
			}
		}
		return null;
	}

	private Event event(Accounts.User user, String eventId) {
		for (Event event : events) {
			if (event.user == user && String.valueOf(event.eventId).equals(eventId)) {
				return event;
			}
		}
		return null;
	}

	private Accounts.User user(JsonObject body) {
		return body.has("authToken") ? accounts.userForToken(body.get("authToken").getAsString()) : null;
	}

	private static WomServer.Reply sessionEnded() {
		return WomServer.Reply.okError("Your session has ended. Please log in again.");
	}

	private static WomServer.Reply noJourney() {
		return WomServer.Reply.okError("You have no journey running.");
	}

	private void changed(Event event) {
		event.updatedAt = System.currentTimeMillis();
		onChange.accept(event);
	}

	private static void addLocation(Event event, JsonElement location) {
		JsonObject point = location.getAsJsonObject();
		event.trackingLog.add(new double[] { point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble() });
	}

	/** Starts a journey of the user (type NORMAL or EMERGENCY) lasting durationInSecond, rounded up to minutes. */
	public synchronized Event start(Accounts.User user, String type, int durationInSecond) {
		Event event = new Event(nextEventId++, user, String.format("%06d", random.nextInt(1000000)));
		event.eventType = type;
		event.duration = (durationInSecond + 59) / 60;
		events.add(event);
		user.totalEventRegistered++;
		return event;
	}

	/** A timed journey; an emergency turns the running journey, if any, into an emergency. */
	private WomServer.Reply register(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return sessionEnded();
		}
		String type = body.get("eventType").getAsString();
		Event event = runningEvent(user);
		if (event != null && !"EMERGENCY".equals(type)) {
			return WomServer.Reply.okError("You already have a journey running.");
		}
		if (event == null) {
			event = start(user, type, body.has("durationInSecond") ? body.get("durationInSecond").getAsInt() : 0);
		}
		event.eventType = type;
		if (body.has("location")) {
			addLocation(event, body.get("location"));
		}
		changed(event);
		return WomServer.Reply.ok(eventJson(event));
	}

	/** A note (message), a photo (pictureStream, Base64 JPEG) and the location of the user's event. */
	private WomServer.Reply update(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return sessionEnded();
		}
		Event event = event(user, request.param("eventId"));
		if (event == null) {
			return WomServer.Reply.okError("This journey was not found.");
		}
		if (body.has("message")) {
			event.message = body.get("message").getAsString();
		}
		if (body.has("pictureStream")) {
			event.photos.add(Base64.getDecoder().decode(body.get("pictureStream").getAsString()));
		}
		if (body.has("location")) {
			addLocation(event, body.get("location"));
		}
		changed(event);
		return WomServer.Reply.ok(eventJson(event));
	}

	private WomServer.Reply detail(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return sessionEnded();
		}
		Event event = event(user, request.param("eventId"));
		return event == null ? WomServer.Reply.okError("This journey was not found.") : WomServer.Reply.ok(eventJson(event));
	}

	/** A change to the running journey of the body's authToken: it replies, and watchers hear of it. */
	private interface RunningEventChange {
		WomServer.Reply apply(Event event, JsonObject body);
	}

	private WomServer.Handler onRunningEvent(RunningEventChange change) {
		return request -> {
			JsonObject body = request.json();
			Accounts.User user = user(body);
			if (user == null) {
				return sessionEnded();
			}
			Event event = runningEvent(user);
			if (event == null) {
				return noJourney();
			}
			WomServer.Reply reply = change.apply(event, body);
			changed(event);
			return reply;
		};
	}

	/** "I'm safe": ends the user's running journey. */
	private WomServer.Reply end(Event event, JsonObject body) {
		event.confirmSafetyTime = System.currentTimeMillis();
		return WomServer.Reply.ok(eventJson(event));
	}

	private WomServer.Reply extend(Event event, JsonObject body) {
		event.duration += body.get("duration").getAsInt();
		return WomServer.Reply.ok(eventJson(event));
	}

	private WomServer.Reply share(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return sessionEnded();
		}
		Event event = event(user, body.get("eventId").getAsString());
		if (event == null) {
			return WomServer.Reply.okError("This journey was not found.");
		}
		for (JsonElement contactId : body.getAsJsonArray("contactList")) {
			if (!event.sharedWith.contains(contactId.getAsLong())) {
				event.sharedWith.add(contactId.getAsLong());
			}
		}
		return WomServer.Reply.ok(eventJson(event));
	}

	/** A location of the user's running journey (the app's tracking alarm). */
	private WomServer.Reply checkIn(Event event, JsonObject body) {
		addLocation(event, body);
		return WomServer.Reply.ok(new JsonObject());
	}

	private WomServer.Reply reportCrime(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return sessionEnded();
		}
		JsonObject body = request.json();
		Event event = event(user, body.get("eventId").getAsString());
		if (event == null) {
			return WomServer.Reply.okError("This journey was not found.");
		}
		crimeReports.add(new CrimeReport(event, body.has("note") ? body.get("note").getAsString() : null,
				body.get("crimeType").getAsString()));
		return WomServer.Reply.ok(new JsonObject());
	}

	/** A video of the user's event: the multipart part "file". */
	private WomServer.Reply uploadVideo(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return sessionEnded();
		}
		Event event = event(user, request.param("eventId"));
		byte[] file = Multipart.parts(request).get("file");
		if (event == null || file == null) {
			return WomServer.Reply.okError(event == null ? "This journey was not found." : "No video was sent.");
		}
		event.videos.add(file);
		event.updatedAt = System.currentTimeMillis();
		return WomServer.Reply.ok(eventJson(event));
	}

	/** The page of a journey's tracking URL, for whoever holds the link. */
	private WomServer.Reply track(WomServer.Request request) {
		for (Event event : events) {
			if (event.trackingPin.equals(request.param("pin"))) {
				return WomServer.Reply.ok(eventJson(event));
			}
		}
		return WomServer.Reply.error(404, "This journey was not found.");
	}

	JsonObject eventJson(Event event) {
		JsonObject json = new JsonObject();
		json.addProperty("eventId", event.eventId);
		json.addProperty("eventType", event.eventType);
		json.addProperty("eventStartTime", event.startTime);
		json.addProperty("confirmSafetyTime", event.confirmSafetyTime);
		json.addProperty("endTime", event.startTime + event.duration * 60000L);
		json.addProperty("createdAt", event.startTime);
		json.addProperty("updatedAt", event.updatedAt);
		json.addProperty("duration", event.duration);
		json.addProperty("message", event.message);
		json.addProperty("trackingPin", event.trackingPin);
		json.addProperty("trackingURL", "http://127.0.0.1:" + Integer.getInteger("wom.server.port", WomServer.DEFAULT_PORT)
				+ "/wom/track/" + event.trackingPin);
		if (event.user.mobileNumber != null) {
			json.addProperty("mobileNumber", PhoneNumberUtil.getInstance().getCountryCodeForRegion(event.user.mobileCountry)
					+ event.user.mobileNumber);
		}
		JsonArray route = new JsonArray();
		for (double[] point : event.trackingLog) {
			JsonObject location = new JsonObject();
			location.addProperty("latitude", point[0]);
			location.addProperty("longitude", point[1]);
			route.add(location);
		}
		json.add("trackingLogArray", route);
		JsonArray logs = new JsonArray();
		for (int i = 0; i < event.photos.size(); i++) {
			JsonObject log = new JsonObject();
			log.addProperty("eventMediaFileURL", "http://127.0.0.1:" + Integer.getInteger("wom.server.port", WomServer.DEFAULT_PORT)
					+ "/wom/media/" + event.trackingPin + "/" + i + ".jpg");
			logs.add(log);
		}
		json.add("eventLogArray", logs);
		JsonArray videos = new JsonArray();
		for (int i = 0; i < event.videos.size(); i++) {
			videos.add(new JsonPrimitive("http://127.0.0.1:" + Integer.getInteger("wom.server.port", WomServer.DEFAULT_PORT)
					+ "/wom/media/" + event.trackingPin + "/" + i + ".mp4"));
		}
		json.add("emergencyVideoList", videos);
		return json;
	}
}
