/*
 * Safety contacts and safe zones of the stand-in backend (see WomServer): each user's emergency contacts
 * and safe places, with ids the server assigns. Every change answers with the user's whole list, as
 * the user reply (UserResponse) carries it: {contactList: [...]} or {safeZoneList: [...]}. A contact is
 * a network contact while an account has its phone number or e-mail address.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Contacts implements WomServer.Area {
	private static final String SESSION_ENDED = "Your session has ended. Please log in again.";

	private final Accounts accounts;
	/** userid -> contacts (JSON as sent to the app, networkContact left out), oldest first. */
	private final Map<String, List<JsonObject>> contacts = new HashMap<String, List<JsonObject>>();
	/** userid -> safe zones, oldest first. */
	private final Map<String, List<JsonObject>> safeZones = new HashMap<String, List<JsonObject>>();
	private long nextContactId = 1;
	private long nextZoneId = 1;

	Contacts(WomServer server, Accounts accounts) {
		this.accounts = accounts;
		String api = WomServer.WOM_API;
		server.route("POST", api + "contact/{token}", this::addContact);
		server.route("PUT", api + "contact/{token}", this::editContact);
		server.route("DELETE", api + "contact/{token}/{contactId}", this::deleteContact);
		server.route("POST", api + "contact/delete/{token}", this::deleteContacts);
		server.route("POST", api + "safezone/{token}", this::addSafeZone);
		server.route("PUT", api + "safezone/{token}/{zoneId}", this::editSafeZone);
		server.route("POST", api + "safezone/delete/{token}", this::deleteSafeZones);
	}

	@Override
	public void reset() {
		contacts.clear();
		safeZones.clear();
		nextContactId = 1;
		nextZoneId = 1;
	}

	@Override
	public void describe(Accounts.User user, JsonObject reply) {
		reply.add("contactList", contactList(user));
		reply.add("safeZoneList", safeZoneList(user));
	}

	private List<JsonObject> contactsOf(Accounts.User user) {
		List<JsonObject> list = contacts.get(user.userid);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			contacts.put(user.userid, list);
		}
		return list;
	}

	private List<JsonObject> safeZonesOf(Accounts.User user) {
		List<JsonObject> list = safeZones.get(user.userid);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			safeZones.put(user.userid, list);
		}
		return list;
	}

	private JsonArray contactList(Accounts.User user) {
		JsonArray list = new JsonArray();
		for (JsonObject contact : contactsOf(user)) {
			JsonObject json = copy(contact);
			json.addProperty("networkContact", accounts.isMember(string(contact, "emailAddr"),
					string(contact, "mobileCountry"), string(contact, "mobileNumber")));
			list.add(json);
		}
		return list;
	}

	/** Whether one of the owner's contacts is the user, matched as networkContact matches an account. */
	boolean lists(Accounts.User owner, Accounts.User user) {
		for (JsonObject contact : contactsOf(owner)) {
			if (accounts.isUser(user, string(contact, "emailAddr"), string(contact, "mobileCountry"),
					string(contact, "mobileNumber"))) {
				return true;
			}
		}
		return false;
	}

	private JsonArray safeZoneList(Accounts.User user) {
		JsonArray list = new JsonArray();
		for (JsonObject zone : safeZonesOf(user)) {
			list.add(copy(zone));
		}
		return list;
	}

	/** A copy to change (the values are primitives). */
	private static JsonObject copy(JsonObject json) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			copy.add(entry.getKey(), entry.getValue());
		}
		return copy;
	}

	private static String string(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject reply(String key, JsonArray list) {
		JsonObject reply = new JsonObject();
		reply.add(key, list);
		return reply;
	}

	private WomServer.Reply contactReply(Accounts.User user) {
		return WomServer.Reply.ok(reply("contactList", contactList(user)));
	}

	private WomServer.Reply safeZoneReply(Accounts.User user) {
		return WomServer.Reply.ok(reply("safeZoneList", safeZoneList(user)));
	}

	/** Copies the contact fields of the body; the number is kept as its national digits. */
	private static WomServer.Reply setContactFields(JsonObject contact, JsonObject body) {
		for (String key : new String[] {"name", "emailAddr", "mobileCountry", "mobileNumber", "relationship"}) {
			if (body.has(key)) {
				contact.addProperty(key, body.get(key).getAsString());
			}
		}
		if (string(contact, "name") == null || string(contact, "mobileNumber") == null
				|| string(contact, "mobileCountry") == null) {
			return WomServer.Reply.okError("A contact needs a name and a mobile number.");
		}
		String mobileCountry = string(contact, "mobileCountry");
		int dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(mobileCountry);
		if (dialCode == 0) {
			return WomServer.Reply.okError("Unknown country: " + mobileCountry);
		}
		contact.addProperty("mobileCountryCode", "+" + dialCode);
		contact.addProperty("mobileNumber", Accounts.nationalNumber(mobileCountry, string(contact, "mobileNumber")));
		contact.addProperty("updatedAt", System.currentTimeMillis());
		return null;
	}

	private JsonObject findById(List<JsonObject> list, String key, long id) {
		for (JsonObject item : list) {
			if (item.get(key).getAsLong() == id) {
				return item;
			}
		}
		return null;
	}

	private WomServer.Reply addContact(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		WomServer.Reply error = addContact(user, request.json());
		return error != null ? error : contactReply(user);
	}

	/**
	 * Adds a contact ({name, emailAddr, mobileCountry, mobileNumber, relationship}) to the user's
	 * safety network; an error reply, or null.
	 */
	public WomServer.Reply addContact(Accounts.User user, JsonObject body) {
		JsonObject contact = new JsonObject();
		contact.addProperty("contactId", nextContactId);
		contact.addProperty("createdAt", System.currentTimeMillis());
		WomServer.Reply error = setContactFields(contact, body);
		if (error != null) {
			return error;
		}
		nextContactId++;
		contactsOf(user).add(contact);
		return null;
	}

	private WomServer.Reply editContact(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		JsonObject body = request.json();
		JsonObject contact = body.has("contactId")
				? findById(contactsOf(user), "contactId", body.get("contactId").getAsLong()) : null;
		if (contact == null) {
			return WomServer.Reply.okError("This contact is no longer in your safety network.");
		}
		JsonObject edited = copy(contact);
		WomServer.Reply error = setContactFields(edited, body);
		if (error != null) {
			return error;
		}
		List<JsonObject> list = contactsOf(user);
		list.set(list.indexOf(contact), edited);
		return contactReply(user);
	}

	private WomServer.Reply deleteContact(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		JsonObject contact = findById(contactsOf(user), "contactId", Long.parseLong(request.param("contactId")));
		if (contact == null) {
			return WomServer.Reply.okError("This contact is no longer in your safety network.");
		}
		contactsOf(user).remove(contact);
		return contactReply(user);
	}

	private static Set<Long> ids(JsonObject body, String key) {
		Set<Long> ids = new HashSet<Long>();
		for (JsonElement id : body.getAsJsonArray(key)) {
			ids.add(id.getAsLong());
		}
		return ids;
	}

	private static void removeIds(List<JsonObject> list, String key, Set<Long> ids) {
		for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
			if (ids.contains(it.next().get(key).getAsLong())) {
				it.remove();
			}
		}
	}

	private WomServer.Reply deleteContacts(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		removeIds(contactsOf(user), "contactId", ids(request.json(), "contactIdList"));
		return contactReply(user);
	}

	/** Copies the zone fields of the body; the name must be new among the user's other zones. */
	private WomServer.Reply setZoneFields(Accounts.User user, JsonObject zone, JsonObject body) {
		for (String key : new String[] {"zoneName", "zoneAddress"}) {
			if (body.has(key)) {
				zone.addProperty(key, body.get(key).getAsString());
			}
		}
		for (String key : new String[] {"latitude", "longitude", "accuracy"}) {
			if (body.has(key)) {
				zone.addProperty(key, body.get(key).getAsDouble());
			}
		}
		if (body.has("autoConfirmSafety")) {
			zone.addProperty("autoConfirmSafety", body.get("autoConfirmSafety").getAsBoolean());
		}
		String name = string(zone, "zoneName");
		if (name == null || !zone.has("latitude") || !zone.has("longitude")) {
			return WomServer.Reply.okError("A place needs a name and a location.");
		}
		for (JsonObject other : safeZonesOf(user)) {
			if (other.get("zoneId").getAsLong() != zone.get("zoneId").getAsLong()
					&& name.equalsIgnoreCase(string(other, "zoneName"))) {
				return WomServer.Reply.okError("You already have a place with this name.");
			}
		}
		zone.addProperty("updatedAt", System.currentTimeMillis());
		return null;
	}

	private WomServer.Reply addSafeZone(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		JsonObject zone = new JsonObject();
		zone.addProperty("zoneId", nextZoneId);
		zone.addProperty("createdBy", user.userid);
		zone.addProperty("autoConfirmSafety", false);
		zone.addProperty("createdAt", System.currentTimeMillis());
		WomServer.Reply error = setZoneFields(user, zone, request.json());
		if (error != null) {
			return error;
		}
		nextZoneId++;
		safeZonesOf(user).add(zone);
		return safeZoneReply(user);
	}

	private WomServer.Reply editSafeZone(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		List<JsonObject> list = safeZonesOf(user);
		JsonObject zone = findById(list, "zoneId", Long.parseLong(request.param("zoneId")));
		if (zone == null) {
			return WomServer.Reply.okError("This place no longer exists.");
		}
		JsonObject edited = copy(zone);
		WomServer.Reply error = setZoneFields(user, edited, request.json());
		if (error != null) {
			return error;
		}
		list.set(list.indexOf(zone), edited);
		return safeZoneReply(user);
	}

	private WomServer.Reply deleteSafeZones(WomServer.Request request) {
		Accounts.User user = accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError(SESSION_ENDED);
		}
		removeIds(safeZonesOf(user), "zoneId", ids(request.json(), "safeZoneIdList"));
		return safeZoneReply(user);
	}
}
