/*
 * Accounts of the stand-in backend (see WomServer): sign up, log in by e-mail or phone, auth tokens, user
 * details, phone number, Facebook link, forgotten password, reset by SMS PIN and change of password.
 * Facebook itself can't be reached: its facebookProfiles directory stands in for Facebook's answer to "whose
 * access token is this" (a test's own Facebook log-in puts its token there); other tokens are refused.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts implements WomServer.Area {
	/** The app registered with this server (rest_app_id, rest_app_secret). */
	static final String APP_ID = "wom-android";
	static final String APP_SECRET = "wom-android-secret";

	public static final class User {
		public final String userid;
		public String emailAddr;
		public String password;
		public String name;
		public String langCode;
		public String mobileCountry;
		public String mobileNumber;
		public String facebookToken;
		public boolean facebookNotify;
		public String passwordResetPin;
		public String billPkgType = "FREE";
		public int smsCreditBalance;
		public int totalEventRegistered;

		User(String userid) {
			this.userid = userid;
		}
	}

	private final WomServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** A Facebook account as Facebook reports it. */
	public static final class FacebookProfile {
		final String email;
		final String name;

		public FacebookProfile(String email, String name) {
			this.email = email;
			this.name = name;
		}
	}

	/** Stand-in for Facebook's token check: access token -> the Facebook account it belongs to. */
	public final Map<String, FacebookProfile> facebookProfiles = new HashMap<String, FacebookProfile>();
	private int nextUserId = 1;

	Accounts(WomServer server) {
		this.server = server;
		String api = WomServer.WOM_API;
		server.route("POST", api + "users", this::signUp);
		server.route("POST", api + "users/login", this::logIn);
		server.route("POST", api + "users/me", this::postUser);
		server.route("POST", api + "users/sns/{snsName}", this::connectWithSns);
		server.route("POST", api + "users/me/sns/{snsName}", this::integrateWithSns);
		server.route("POST", api + "users/password/forgot", this::forgotPassword);
		server.route("POST", api + "users/me/password", this::changePassword);
		server.route("POST", api + "v2/password/pin/{appId}/{appSecret}", this::resetPasswordUsingPin);
		server.route("POST", api + "v2/password/reset", this::resetPassword);
	}

	@Override
	public void reset() {
		users.clear();
		tokens.clear();
		facebookProfiles.clear();
		nextUserId = 1;
	}

	/** Creates an account (the sign-up form's fields) and returns it. */
	public synchronized User createUser(String emailAddr, String password, String name) {
		User user = new User("u" + nextUserId++);
		user.emailAddr = emailAddr;
		user.password = password;
		user.name = name;
		users.put(user.userid, user);
		return user;
	}

	/** A new session token for the user. */
	public synchronized String logIn(User user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.userid);
		return token;
	}

	/** The user a session token belongs to, or null. */
	public synchronized User userForToken(String token) {
		String userid = token == null ? null : tokens.get(token);
		return userid == null ? null : users.get(userid);
	}

	public synchronized User userById(String userid) {
		return users.get(userid);
	}

	private User userByEmail(String emailAddr) {
		for (User user : users.values()) {
			if (user.emailAddr != null && user.emailAddr.equalsIgnoreCase(emailAddr)) {
				return user;
			}
		}
		return null;
	}

	/** Whether an account has this e-mail address or this phone number. */
	synchronized boolean isMember(String emailAddr, String mobileCountry, String mobileNumber) {
		return emailAddr != null && userByEmail(emailAddr) != null
				|| mobileNumber != null && userByPhone(mobileCountry, mobileNumber) != null;
	}

	/** Whether this e-mail address or this phone number is the user's (as isMember finds an account). */
	synchronized boolean isUser(User user, String emailAddr, String mobileCountry, String mobileNumber) {
		return emailAddr != null && userByEmail(emailAddr) == user
				|| mobileNumber != null && userByPhone(mobileCountry, mobileNumber) == user;
	}

	/** The user with this phone number; the number may be typed with spaces, a trunk 0 or +code. */
	private User userByPhone(String mobileCountry, String mobileNumber) {
		String nationalNumber = nationalNumber(mobileCountry, mobileNumber);
		for (User user : users.values()) {
			if (mobileCountry.equalsIgnoreCase(user.mobileCountry) && nationalNumber.equals(user.mobileNumber)) {
				return user;
			}
		}
		return null;
	}

	static String nationalNumber(String mobileCountry, String mobileNumber) {
		try {
			return String.valueOf(PhoneNumberUtil.getInstance().parse(mobileNumber, mobileCountry).getNationalNumber());
		} catch (NumberParseException e) {
			return mobileNumber.replaceAll("\\D", "");
		}
	}

	private User userByIdentity(JsonObject body) {
		if (body.has("emailAddr")) {
			return userByEmail(body.get("emailAddr").getAsString());
		}
		return userByPhone(body.get("mobileCountry").getAsString(), body.get("mobileNumber").getAsString());
	}

	/** The reply the app reads as UserResponse. */
	public JsonObject userJson(User user, String token) {
		JsonObject json = new JsonObject();
		json.addProperty("userid", user.userid);
		json.addProperty("authToken", token);
		json.addProperty("name", user.name);
		json.addProperty("emailAddr", user.emailAddr);
		json.addProperty("mobileCountry", user.mobileCountry);
		json.addProperty("country", user.mobileCountry);
		json.addProperty("mobileNumber", user.mobileNumber);
		if (user.mobileNumber != null) {
			Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber()
					.setCountryCode(PhoneNumberUtil.getInstance().getCountryCodeForRegion(user.mobileCountry))
					.setNationalNumber(Long.parseLong(user.mobileNumber));
			json.addProperty("i18nMobileNumber",
					PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
		}
		json.addProperty("billPkgType", user.billPkgType);
		json.addProperty("smsCreditBalance", String.valueOf(user.smsCreditBalance));
		json.addProperty("totalEventRegistered", user.totalEventRegistered);
		json.add("contactList", new JsonArray());
		json.add("safeZoneList", new JsonArray());
		json.add("contactEventList", new JsonArray());
		JsonArray snsConfigs = new JsonArray();
		if (user.facebookToken != null) {
			snsConfigs.add(facebookConfig(user));
		}
		json.add("userSNSConfigs", snsConfigs);
		server.describe(user, json);
		return json;
	}

	private static JsonObject facebookConfig(User user) {
		JsonObject config = new JsonObject();
		config.addProperty("snsName", "facebook");
		config.addProperty("notify", user.facebookNotify);
		return config;
	}

	private static String accessToken(JsonObject body) {
		return body.getAsJsonObject("snsAdditionalConfig").get("access_token").getAsString();
	}

	private WomServer.Reply signUp(WomServer.Request request) {
		JsonObject body = request.json();
		String emailAddr = body.get("emailAddr").getAsString();
		if (userByEmail(emailAddr) != null) {
			return WomServer.Reply.error(409, "An account with this e-mail address already exists.");
		}
		User user = createUser(emailAddr, body.get("password").getAsString(), body.get("name").getAsString());
		user.langCode = body.has("langCode") ? body.get("langCode").getAsString() : null;
		return WomServer.Reply.ok(userJson(user, logIn(user)));
	}

	private WomServer.Reply logIn(WomServer.Request request) {
		JsonObject body = request.json();
		User user = userByIdentity(body);
		if (user == null || !body.get("password").getAsString().equals(user.password)) {
			return WomServer.Reply.error(401, "Wrong log-in details or password.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("authToken", logIn(user));
		reply.addProperty("userid", user.userid);
		return WomServer.Reply.ok(reply);
	}

	private WomServer.Reply postUser(WomServer.Request request) {
		User user = userForToken(request.bearerToken());
		if (user == null) {
			return WomServer.Reply.error(401, "Your session has ended. Please log in again.");
		}
		JsonObject body = request.json();
		if (body.has("mobileNumber")) {
			String mobileCountry = body.get("mobileCountry").getAsString();
			String nationalNumber = nationalNumber(mobileCountry, body.get("mobileNumber").getAsString());
			User owner = userByPhone(mobileCountry, nationalNumber);
			if (owner != null && owner != user) {
				return WomServer.Reply.error(409, "This phone number belongs to another account.");
			}
			user.mobileCountry = mobileCountry;
			user.mobileNumber = nationalNumber;
		}
		return WomServer.Reply.ok(userJson(user, request.bearerToken()));
	}

	private WomServer.Reply connectWithSns(WomServer.Request request) {
		String accessToken = accessToken(request.json());
		JsonObject reply = new JsonObject();
		for (User user : users.values()) {
			if (accessToken.equals(user.facebookToken)) {
				reply.addProperty("status", "REGISTERED");
				reply.addProperty("authToken", logIn(user));
				reply.addProperty("userid", user.userid);
				return WomServer.Reply.ok(reply);
			}
		}
		FacebookProfile profile = facebookProfiles.get(accessToken);
		if (profile == null) {
			return WomServer.Reply.error(401, "Facebook could not confirm your account.");
		}
		User existing = profile.email == null ? null : userByEmail(profile.email);
		if (existing != null) {
			reply.addProperty("status", "ALLEGEDLY_REGISTERED");
			reply.addProperty("userIdType", existing.mobileNumber != null ? "MOBILE" : "EMAIL");
			return WomServer.Reply.ok(reply);
		}
		User user = createUser(profile.email, null, profile.name);
		user.facebookToken = accessToken;
		reply.addProperty("status", "ACCOUNT_CREATED");
		reply.addProperty("authToken", logIn(user));
		reply.addProperty("userid", user.userid);
		return WomServer.Reply.ok(reply);
	}

	private WomServer.Reply integrateWithSns(WomServer.Request request) {
		User user = userForToken(request.bearerToken());
		if (user == null) {
			return WomServer.Reply.error(401, "Your session has ended. Please log in again.");
		}
		String accessToken = accessToken(request.json());
		if (!facebookProfiles.containsKey(accessToken)) {
			return WomServer.Reply.error(401, "Facebook could not confirm your account.");
		}
		user.facebookToken = accessToken;
		return WomServer.Reply.ok(facebookConfig(user));
	}

	private WomServer.Reply forgotPassword(WomServer.Request request) {
		User user = userByIdentity(request.json());
		if (user == null) {
			return codedError(404, "user.not.found.by.id", "No account was found.");
		}
		if (user.emailAddr == null) {
			return codedError(409, "user.no.email", "This account has no e-mail address.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("emailAddr", user.emailAddr);
		return WomServer.Reply.ok(reply);
	}

	private static WomServer.Reply codedError(int status, String errorCode, String errorMessage) {
		JsonObject error = new JsonObject();
		error.addProperty("errorCode", errorCode);
		error.addProperty("errorMessage", errorMessage);
		return WomServer.Reply.status(status, error);
	}

	private WomServer.Reply changePassword(WomServer.Request request) {
		JsonObject body = request.json();
		User user = userForToken(body.get("authToken").getAsString());
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		if (!body.get("currentPassword").getAsString().equals(user.password)) {
			return WomServer.Reply.okError("Your current password is wrong.");
		}
		user.password = body.get("newPassword").getAsString();
		return WomServer.Reply.ok(new JsonObject());
	}

	private WomServer.Reply resetPasswordUsingPin(WomServer.Request request) {
		if (!APP_ID.equals(request.param("appId")) || !APP_SECRET.equals(request.param("appSecret"))) {
			return WomServer.Reply.error(401, "Unknown app.");
		}
		User user = userByIdentity(request.json());
		if (user == null) {
			return WomServer.Reply.error(404, "No account was found.");
		}
		// The PIN goes to the phone by SMS (here: kept on the user), not in the reply; resetPassword checks it.
		user.passwordResetPin = String.format("%04d", random.nextInt(10000));
		return WomServer.Reply.ok(new JsonObject());
	}

	private WomServer.Reply resetPassword(WomServer.Request request) {
		JsonObject body = request.json();
		User user = userByIdentity(body);
		if (user == null || user.passwordResetPin == null
				|| !user.passwordResetPin.equals(body.get("passwordResetPin").getAsString())) {
			return WomServer.Reply.okError("The verification code is wrong.");
		}
		user.password = body.get("newPassword").getAsString();
		user.passwordResetPin = null;
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "OK");
		return WomServer.Reply.ok(reply);
	}
}
