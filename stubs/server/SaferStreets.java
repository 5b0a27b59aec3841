/*
 * Safer Streets of the stand-in backend (see WomServer), the app's second server (safer_streets_rest_base_url):
 * the crimes it holds per city (type, place, date; violent by type), the crime types' descriptions, grid
 * reports rated from the crimes in the grid, users' requests to cover their city, and street ratings. A city is
 * covered once it holds a crime. It also adds the user's safety level (what the user has set up, read from the
 * user reply the areas registered before it have filled) to the user reply.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public final class SaferStreets implements WomServer.Area {
	public static final String SAFER_STREETS_API = "/safer-streets/api/";
	/** A grid is a square of this many degrees of latitude and longitude. */
	static final double GRID = 0.005;

	private static final class CrimeType {
		final int id;
		final String name;
		final boolean violent;
		final String description;
		final Date updatedAt = new Date();

		CrimeType(int id, String name, boolean violent, String description) {
			this.id = id;
			this.name = name;
			this.violent = violent;
			this.description = description;
		}
	}

	private static final class Crime {
		final String city;
		final CrimeType type;
		final double latitude;
		final double longitude;
		final String date;

		Crime(String city, CrimeType type, double latitude, double longitude, String date) {
			this.city = city;
			this.type = type;
			this.latitude = latitude;
			this.longitude = longitude;
			this.date = date;
		}
	}

	/** A user's rating of a street. */
	public static final class StreetRating {
		public final String userid;
		public final String city;
		public final String streetName;
		public final int rating;

		StreetRating(String userid, String city, String streetName, int rating) {
			this.userid = userid;
			this.city = city;
			this.streetName = streetName;
			this.rating = rating;
		}
	}

	private final WomServer server;
	private final Map<String, CrimeType> crimeTypes = new LinkedHashMap<String, CrimeType>();
	private final List<Crime> crimes = new ArrayList<Crime>();
	/** City (lower case) -> the users who asked to cover it. */
	private final Map<String, Set<String>> supportRequests = new TreeMap<String, Set<String>>();
	private final List<StreetRating> streetRatings = new ArrayList<StreetRating>();

	SaferStreets(WomServer server) {
		this.server = server;
		String api = SAFER_STREETS_API;
		server.route("POST", api + "grid/report", this::gridReport);
		server.route("POST", api + "crime/descriptions", this::crimeDescriptions);
		server.route("POST", api + "city/support", this::requestSupport);
		server.route("POST", api + "city/support/check", this::checkSupport);
		server.route("POST", api + "street/rating", this::rateStreet);
	}

	@Override
	public void reset() {
		crimeTypes.clear();
		crimes.clear();
		supportRequests.clear();
		streetRatings.clear();
	}

	/** Adds a crime type (names are kept upper case, as the app looks them up). */
	public synchronized void addCrimeType(String name, boolean violent, String description) {
		String key = name.toUpperCase(Locale.US);
		crimeTypes.put(key, new CrimeType(crimeTypes.size() + 1, key, violent, description));
	}

	/** Adds a crime of a known type, dated yyyy-MM-dd. */
	public synchronized void addCrime(String city, String crimeType, double latitude, double longitude, String date) {
		CrimeType type = crimeTypes.get(crimeType.toUpperCase(Locale.US));
		if (type == null) {
			throw new IllegalArgumentException("unknown crime type " + crimeType);
		}
		crimes.add(new Crime(city, type, latitude, longitude, date));
	}

	public synchronized List<StreetRating> streetRatings() {
		return new ArrayList<StreetRating>(streetRatings);
	}

	/** How many users asked to cover the city. */
	public synchronized int supportRequestCount(String city) {
		Set<String> users = supportRequests.get(city.toLowerCase(Locale.US));
		return users == null ? 0 : users.size();
	}

	private boolean covers(String city) {
		for (Crime crime : crimes) {
			if (crime.city.equalsIgnoreCase(city)) {
				return true;
			}
		}
		return false;
	}

	private static long cell(double degrees) {
		return (long) Math.floor(degrees / GRID);
	}

	/**
	 * The report of the grid holding the point: its corners and the crimes in it, rated by their weight (a
	 * violent crime counts 3, another 1): up to 2 is MODERATELY SAFE, up to 8 MODERATE, more LOW SAFETY. For
	 * an uncovered city the reply has the grid's corners but no rating.
	 */
	private WomServer.Reply gridReport(WomServer.Request request) {
		JsonObject body = request.json();
		JsonObject reply = new JsonObject();
		String city = body.has("city") ? body.get("city").getAsString() : null;
		long row = cell(body.get("latitude").getAsDouble());
		long column = cell(body.get("longitude").getAsDouble());
		reply.addProperty("bottomLeftLat", row * GRID);
		reply.addProperty("bottomLeftLng", column * GRID);
		reply.addProperty("topRightLat", (row + 1) * GRID);
		reply.addProperty("topRightLng", (column + 1) * GRID);
		if (city == null || !covers(city)) {
			return WomServer.Reply.ok(reply);
		}

		int weight = 0;
		String endDate = null;
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		JsonArray crimeList = new JsonArray();
		for (Crime crime : crimes) {
			if (!crime.city.equalsIgnoreCase(city) || cell(crime.latitude) != row || cell(crime.longitude) != column) {
				continue;
			}
			weight += crime.type.violent ? 3 : 1;
			if (endDate == null || crime.date.compareTo(endDate) > 0) {
				endDate = crime.date;
			}
			Integer count = counts.get(crime.type.name);
			counts.put(crime.type.name, count == null ? 1 : count + 1);
			JsonObject item = new JsonObject();
			item.addProperty("latitude", crime.latitude);
			item.addProperty("longitude", crime.longitude);
			item.addProperty("violent", crime.type.violent);
			item.addProperty("crimeType", crime.type.name);
			crimeList.add(item);
		}
		reply.addProperty("safetyRating", weight <= 2 ? "MODERATELY SAFE" : weight <= 8 ? "MODERATE" : "LOW SAFETY");
		reply.addProperty("endDate", endDate);

		List<Map.Entry<String, Integer>> byCount = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		byCount.sort((a, b) -> b.getValue() - a.getValue());
		JsonArray crimeTrend = new JsonArray();
		for (Map.Entry<String, Integer> entry : byCount) {
			JsonObject trend = new JsonObject();
			trend.addProperty("crimeType", entry.getKey());
			trend.addProperty("count", entry.getValue());
			crimeTrend.add(trend);
		}
		reply.add("crimeTrend", crimeTrend);
		reply.add("crimeList", crimeList);
		return WomServer.Reply.ok(reply);
	}

	/** The crime types changed since the day updated_since (yyyy-MM-dd), as an array. */
	private WomServer.Reply crimeDescriptions(WomServer.Request request) throws ParseException {
		JsonObject body = request.json();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date since = body.has("updated_since") ? day.parse(body.get("updated_since").getAsString()) : new Date(0);
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
		minute.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonArray reply = new JsonArray();
		for (CrimeType type : crimeTypes.values()) {
			if (type.updatedAt.before(since)) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", type.id);
			item.addProperty("violent", type.violent);
			item.addProperty("name", type.name);
			item.addProperty("description", type.description);
			item.addProperty("created_at", minute.format(type.updatedAt));
			item.addProperty("updated_at", minute.format(type.updatedAt));
			reply.add(item);
		}
		return WomServer.Reply.ok(reply);
	}

	private Accounts.User user(JsonObject body) {
		return server.accounts.userForToken(body.has("authToken") ? body.get("authToken").getAsString() : null);
	}

	private static String string(JsonObject body, String key) {
		JsonElement value = body.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** Records the user's request to cover the city; replies with how many users asked for it. */
	private WomServer.Reply requestSupport(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		String city = string(body, "city");
		if (city == null) {
			return WomServer.Reply.okError("Your city could not be found.");
		}
		Set<String> users = supportRequests.get(city.toLowerCase(Locale.US));
		if (users == null) {
			users = new HashSet<String>();
			supportRequests.put(city.toLowerCase(Locale.US), users);
		}
		users.add(user.userid);
		JsonObject reply = new JsonObject();
		reply.addProperty("city", city);
		reply.addProperty("userCount", users.size());
		return WomServer.Reply.ok(reply);
	}

	/** Whether the city is covered, whether this user asked to cover it and how many users did. */
	private WomServer.Reply checkSupport(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		String city = string(body, "city");
		Set<String> users = city == null ? null : supportRequests.get(city.toLowerCase(Locale.US));
		JsonObject reply = new JsonObject();
		reply.addProperty("citySupported", city != null && covers(city));
		reply.addProperty("requested", users != null && users.contains(user.userid));
		reply.addProperty("userCount", users == null ? 0 : users.size());
		return WomServer.Reply.ok(reply);
	}

	/** Keeps the user's rating (1-5) of the street at the given address. */
	private WomServer.Reply rateStreet(WomServer.Request request) {
		JsonObject body = request.json();
		Accounts.User user = user(body);
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		int rating = body.get("userRating").getAsInt();
		if (rating < 1 || rating > 5) {
			return WomServer.Reply.okError("Please rate the street from 1 to 5 stars.");
		}
		JsonObject address = body.getAsJsonObject("address");
		streetRatings.add(new StreetRating(user.userid, string(address, "city"), string(address, "streetName"), rating));
		return WomServer.Reply.ok(new JsonObject());
	}

	/**
	 * The user's safety level: 3 contacts, 3 of them with the app (network contacts), SMS credit, a place and
	 * a phone number; each item is worth the same share of the percentage.
	 */
	@Override
	public void describe(Accounts.User user, JsonObject reply) {
		JsonArray contacts = reply.getAsJsonArray("contactList");
		int networkContacts = 0;
		for (JsonElement contact : contacts) {
			JsonElement network = contact.getAsJsonObject().get("networkContact");
			if (network != null && network.getAsBoolean()) {
				networkContacts++;
			}
		}
		JsonArray items = new JsonArray();
		float done = 0;
		done += item(items, "safetyLevelThreeContacts", 3, Math.min(contacts.size(), 3));
		done += item(items, "safetyLevelThreeNetworks", 3, Math.min(networkContacts, 3));
		done += item(items, "safetyLevelSmsCredit", 1, user.smsCreditBalance != 0 ? 1 : 0);
		done += item(items, "safetyLevelAddPlace", 1, reply.getAsJsonArray("safeZoneList").size() > 0 ? 1 : 0);
		done += item(items, "safetyLevelMobileNo", 1, user.mobileNumber != null ? 1 : 0);
		JsonObject safetyLevel = new JsonObject();
		safetyLevel.add("safetyLevelList", items);
		safetyLevel.addProperty("safetyLevelPercentage", 100 * done / items.size());
		reply.add("safetyLevel", safetyLevel);
	}

	private static float item(JsonArray items, String name, int weight, int enable) {
		JsonObject item = new JsonObject();
		item.addProperty("safetyLevelName", name);
		item.addProperty("safetyLevelWeight", weight);
		item.addProperty("safetyLevelEnable", enable);
		items.add(item);
		return (float) enable / weight;
	}
}
