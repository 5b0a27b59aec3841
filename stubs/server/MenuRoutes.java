/*
 * The side menu's and settings' part of the stand-in backend (see WomServer): the user's referral link
 * (share the love) and the switch that shares the user's emergency alerts on Facebook.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class MenuRoutes implements WomServer.Area {
	/** Where a referral link leads (the app's web page, with the referring user's code). */
	static final String REFERRAL_BASE = "https://wom.example/r/";

	private final WomServer server;
	private final SecureRandom random = new SecureRandom();
	/** userid -> referral code, one per user. */
	private final Map<String, String> referralCodes = new HashMap<String, String>();

	MenuRoutes(WomServer server) {
		this.server = server;
		String api = WomServer.WOM_API;
		server.route("GET", api + "referral/{token}", this::referral);
		server.route("PUT", api + "sns/notify/{token}", this::snsNotify);
	}

	@Override
	public void reset() {
		referralCodes.clear();
	}

	private WomServer.Reply referral(WomServer.Request request) {
		Accounts.User user = server.accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		String code = referralCodes.get(user.userid);
		if (code == null) {
			code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			referralCodes.put(user.userid, code);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("referralURL", REFERRAL_BASE + code);
		return WomServer.Reply.ok(reply);
	}

	/** {"snsList":[{"snsName":"facebook","notify":bool}]}: alerts go to a linked Facebook account only. */
	private WomServer.Reply snsNotify(WomServer.Request request) {
		Accounts.User user = server.accounts.userForToken(request.param("token"));
		if (user == null) {
			return WomServer.Reply.okError("Your session has ended. Please log in again.");
		}
		JsonArray snsList = request.json().getAsJsonArray("snsList");
		for (JsonElement element : snsList) {
			JsonObject sns = element.getAsJsonObject();
			if ("facebook".equals(sns.get("snsName").getAsString())) {
				boolean notify = sns.get("notify").getAsBoolean();
				if (notify && user.facebookToken == null) {
					return WomServer.Reply.okError("Connect your Facebook account first.");
				}
				user.facebookNotify = notify;
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("snsList", snsList);
		return WomServer.Reply.ok(reply);
	}
}
