// In-memory state of stubserver.StubServer (the replacement of the app's backend for local runs and
// tests). It is built from one seed file: every top-level array of the seed becomes a table of plain
// JSON records (table("users"), table("categories"), ...); a table the seed lacks starts empty, so a
// new kind of data only needs a new array in seed.json (or records added by a handler).
// Besides the tables it keeps what only exists at run time: issued tokens, read notices, uploads.
// All access happens under the server's lock (StubServer.dispatch), so nothing here synchronises.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {

	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	/** token → userId */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** userId → ids of the notices that user has opened */
	private final Map<Integer, Set<Integer>> readNotices = new HashMap<Integer, Set<Integer>>();
	/** uploaded file name → bytes; served under /files/<name> */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	State(Path seed) throws IOException {
		String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
		JsonObject root = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> rows = table(e.getKey());
				for (JsonElement row : e.getValue().getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
				}
			}
		}
	}

	// ---- generic tables ------------------------------------------------------------------------

	/** The records of a table, created empty when the seed has none; callers may add to it. */
	List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The record of a table whose int field idField equals id, or null. */
	JsonObject find(String table, String idField, int id) {
		for (JsonObject row : table(table)) {
			if (row.has(idField) && !row.get(idField).isJsonNull() && row.get(idField).getAsInt() == id) {
				return row;
			}
		}
		return null;
	}

	/** All records of a table whose int field equals value. */
	List<JsonObject> where(String table, String field, int value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsInt() == value) {
				out.add(row);
			}
		}
		return out;
	}

	/** One more than the largest idField of the table (1 for an empty table). */
	int nextId(String table, String idField) {
		int max = 0;
		for (JsonObject row : table(table)) {
			if (row.has(idField) && !row.get(idField).isJsonNull()) {
				max = Math.max(max, row.get(idField).getAsInt());
			}
		}
		return max + 1;
	}

	static String str(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	static int num(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
	}

	static boolean bool(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
	}

	/** The time as records keep it: "yyyy-MM-dd HH:mm:ss" of now. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** An amount rounded to the cent. */
	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---- users and tokens ----------------------------------------------------------------------

	JsonObject userByPhone(String phone) {
		for (JsonObject u : table("users")) {
			if (str(u, "phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	JsonObject userById(int userId) {
		return find("users", "userId", userId);
	}

	/** The user's information object (company, region, isVip ...); an empty one when the user or it is missing. */
	static JsonObject info(JsonObject u) {
		return u != null && u.has("information") && u.get("information").isJsonObject() ? u.getAsJsonObject("information") : new JsonObject();
	}

	/** The name a user is shown by: information.companyName, else userName ("" for no user). */
	static String shownName(JsonObject u) {
		String company = str(info(u), "companyName");
		return company.isEmpty() ? str(u, "userName") : company;
	}

	String issueToken(int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** The user a token was issued to, or null for an unknown, dropped or empty token. */
	JsonObject userByToken(String token) {
		Integer userId = token == null ? null : tokens.get(token);
		return userId == null ? null : userById(userId);
	}

	boolean dropToken(String token) {
		return token != null && tokens.remove(token) != null;
	}

	/** A new user record as registration makes it: no company info yet, no certificate. */
	JsonObject addUser(String phone, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("userId", nextId("users", "userId"));
		u.addProperty("phone", phone);
		u.addProperty("password", password);
		u.addProperty("userName", phone);
		u.addProperty("headImage", "");
		u.addProperty("shipAddressId", 0);
		JsonObject info = new JsonObject();
		info.addProperty("companyName", "");
		info.addProperty("regionId", 0);
		info.addProperty("address", "");
		info.addProperty("linkman", "");
		info.addProperty("telephone", "");
		info.addProperty("companyDesc", "");
		info.addProperty("image", "");
		info.addProperty("isVip", false);
		u.add("information", info);
		JsonArray auth = new JsonArray();
		auth.add(authEntry(1, "个人认证"));
		auth.add(authEntry(2, "企业认证"));
		u.add("authStatus", auth);
		table("users").add(u);
		return u;
	}

	private static JsonObject authEntry(int type, String name) {
		JsonObject a = new JsonObject();
		a.addProperty("type", type);
		a.addProperty("name", name);
		a.addProperty("status", -1); // -1 none, 0 pending, 1 certified, 2 rejected
		a.addProperty("image", "");
		a.addProperty("desc", "");
		return a;
	}

	/** The user as UserEntity (login, register, GetUserInfo): no phone or password. */
	JsonObject userEntity(JsonObject u, String token) {
		JsonObject e = new JsonObject();
		e.addProperty("userId", num(u, "userId"));
		e.addProperty("userToken", token);
		e.addProperty("userName", str(u, "userName"));
		e.addProperty("headImage", str(u, "headImage"));
		e.addProperty("shipAddressId", num(u, "shipAddressId"));
		if (u.has("information") && u.get("information").isJsonObject()) {
			JsonObject info = u.getAsJsonObject("information").deepCopy();
			info.addProperty("userId", num(u, "userId"));
			info.addProperty("regionName", regionName(num(info, "regionId")));
			e.add("information", info);
		}
		e.add("authStatus", u.has("authStatus") ? u.get("authStatus").deepCopy() : new JsonArray());
		return e;
	}

	// ---- regions -------------------------------------------------------------------------------

	/** "Province City County" down to the region with this id (province, city or county); "" if unknown. */
	String regionName(int regionId) {
		for (JsonObject p : table("regions")) {
			if (num(p, "id") == regionId) {
				return str(p, "name");
			}
			for (JsonElement ce : arr(p, "city")) {
				JsonObject c = ce.getAsJsonObject();
				if (num(c, "id") == regionId) {
					return str(p, "name") + " " + str(c, "name");
				}
				for (JsonElement ke : arr(c, "county")) {
					JsonObject k = ke.getAsJsonObject();
					if (num(k, "id") == regionId) {
						return str(p, "name") + " " + str(c, "name") + " " + str(k, "name");
					}
				}
			}
		}
		return "";
	}

	/** The region ids from the province down to this one (province, city or county), ","-joined: "430000,430100,430104"; "" if unknown. */
	String regionPath(int regionId) {
		for (JsonObject p : table("regions")) {
			if (num(p, "id") == regionId) {
				return String.valueOf(regionId);
			}
			for (JsonElement ce : arr(p, "city")) {
				JsonObject c = ce.getAsJsonObject();
				if (num(c, "id") == regionId) {
					return num(p, "id") + "," + regionId;
				}
				for (JsonElement ke : arr(c, "county")) {
					if (num(ke.getAsJsonObject(), "id") == regionId) {
						return num(p, "id") + "," + num(c, "id") + "," + regionId;
					}
				}
			}
		}
		return "";
	}

	static JsonArray arr(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	// ---- notices -------------------------------------------------------------------------------

	/** The notices a user gets (userId 0 = everyone), newest first. */
	List<JsonObject> noticesFor(int userId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : table("notices")) {
			int to = num(n, "userId");
			if (to == 0 || to == userId) {
				out.add(n);
			}
		}
		out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
		return out;
	}

	/** The notice as MessageDetailsEntity, with this user's read state. */
	JsonObject noticeEntity(JsonObject n, int userId) {
		JsonObject e = new JsonObject();
		e.addProperty("id", num(n, "id"));
		e.addProperty("title", str(n, "title"));
		e.addProperty("type", num(n, "type"));
		e.addProperty("content", str(n, "content"));
		e.addProperty("createTime", str(n, "createTime"));
		e.addProperty("isRead", isRead(userId, num(n, "id")));
		return e;
	}

	boolean isRead(int userId, int noticeId) {
		Set<Integer> read = readNotices.get(userId);
		return read != null && read.contains(noticeId);
	}

	void markRead(int userId, int noticeId) {
		Set<Integer> read = readNotices.get(userId);
		if (read == null) {
			read = new HashSet<Integer>();
			readNotices.put(userId, read);
		}
		read.add(noticeId);
	}
}
