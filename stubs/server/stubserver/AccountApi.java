// Part of stubs/server, the replacement of the app's backend: the paths of the account (log in, register, password, basic info, certificates, updates).
// login, register, user/GetUserInfo and user/Logout are in StubServer itself.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountApi {
	private AccountApi() {
	}

	/** Fields of UserBasicInfoEntity that user/UpdateInformation sets (regionId is sent as text). */
	private static final String[] INFORMATION_FIELDS = {"companyName", "address", "linkman", "telephone", "companyDesc", "image"};

	static void register(StubServer s) {
		// Codes sent by user/sendcode, per key: {phone, code}. They live as long as the server.
		Map<String, String[]> codes = new HashMap<String, String[]>();
		SecureRandom random = new SecureRandom();

		s.rest("user/sendcode", r -> sendCode(s, r, codes, random));
		s.rest("user/ResetPassword", r -> resetPassword(s, r, codes));
		s.rest("user/UpdateInformation", r -> updateInformation(r));
		s.rest("Authentication/Submit", r -> submitAuthentication(r));
		s.rest("version/check", r -> checkVersion(s, r));
	}

	/**
	 * GET user/sendcode ?mobile&os → UserGetVerifycodeResponse {data: key}. A registered phone gets a
	 * new six-digit code; as no text message goes out from here, the server prints it on its
	 * standard output ("stubserver: verification code for <phone>: <code>").
	 */
	private static StubServer.Answer sendCode(StubServer s, StubServer.Req r, Map<String, String[]> codes, SecureRandom random) {
		String phone = r.param("mobile").trim();
		if (phone.isEmpty()) {
			return StubServer.fail("请输入手机号");
		}
		if (s.state.userByPhone(phone) == null) {
			return StubServer.fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String key = UUID.randomUUID().toString().replace("-", "");
		codes.put(key, new String[] {phone, code});
		System.out.println("stubserver: verification code for " + phone + ": " + code);
		return StubServer.ok(new JsonPrimitive(key), "验证码已发送");
	}

	/**
	 * POST user/ResetPassword {key, password, code} → UserLoginResponse. Only the code sent under that key
	 * is accepted, once; the phone's user gets the new password and is logged in.
	 */
	private static StubServer.Answer resetPassword(StubServer s, StubServer.Req r, Map<String, String[]> codes) {
		JsonObject body = r.json();
		String[] sent = codes.get(State.str(body, "key").trim());
		if (sent == null) {
			return StubServer.fail("验证码已失效，请重新获取");
		}
		if (!sent[1].equals(State.str(body, "code").trim())) {
			return StubServer.fail("验证码错误");
		}
		String password = State.str(body, "password");
		if (password.isEmpty()) {
			return StubServer.fail("请输入新密码");
		}
		JsonObject u = s.state.userByPhone(sent[0]);
		if (u == null) {
			return StubServer.fail("该手机号尚未注册");
		}
		codes.remove(State.str(body, "key").trim());
		u.addProperty("password", password);
		String token = s.state.issueToken(State.num(u, "userId"));
		return StubServer.ok(s.state.userEntity(u, token), "密码已重置");
	}

	/**
	 * POST user/UpdateInformation (usertoken), JSON {companyName, regionId, address, linkman,
	 * telephone, companyDesc, image} → BaseResponse. The caller's information takes the values sent;
	 * GetUserInfo answers them from then on.
	 */
	private static StubServer.Answer updateInformation(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject body = r.json();
		if (body == null) {
			return StubServer.fail("请求内容不是 JSON");
		}
		JsonObject info = State.info(u);
		for (String field : INFORMATION_FIELDS) {
			if (body.has(field) && !body.get(field).isJsonNull()) {
				info.addProperty(field, body.get(field).getAsString());
			}
		}
		if (body.has("regionId") && !body.get("regionId").isJsonNull()) {
			try {
				info.addProperty("regionId", Integer.parseInt(body.get("regionId").getAsString().trim()));
			} catch (NumberFormatException e) {
				return StubServer.fail("地区不正确");
			}
		}
		u.add("information", info);
		return StubServer.ok(new JsonPrimitive(true), "保存成功");
	}

	/**
	 * GET Authentication/Submit ?image&type (usertoken; type 1 personal, 2 company) → BooleanResponse.
	 * The certificate of that type becomes pending (status 0) with the image sent.
	 */
	private static StubServer.Answer submitAuthentication(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int type = r.intParam("type", 0);
		String image = r.param("image");
		if (image.isEmpty()) {
			return StubServer.fail("请上传证件照片");
		}
		for (JsonElement e : State.arr(u, "authStatus")) {
			JsonObject a = e.getAsJsonObject();
			if (State.num(a, "type") == type) {
				a.addProperty("status", 0);
				a.addProperty("image", image);
				a.addProperty("desc", "");
				return StubServer.ok(new JsonPrimitive(true), "认证申请已提交");
			}
		}
		return StubServer.fail("认证类型不正确");
	}

	/**
	 * GET version/check ?os&versioncode → UpdatesResponse: the newest record of the "versions" table
	 * for that os (the app decides whether it is newer than its own). A download URL given as a path
	 * gets this server's address in front (no package file is served).
	 */
	private static StubServer.Answer checkVersion(StubServer s, StubServer.Req r) {
		int os = r.intParam("os", 1);
		JsonObject newest = null;
		for (JsonObject v : s.state.where("versions", "os", os)) {
			if (newest == null || State.num(v, "versioncode") > State.num(newest, "versioncode")) {
				newest = v;
			}
		}
		if (newest == null) {
			return StubServer.fail("暂无版本信息");
		}
		JsonObject data = newest.deepCopy();
		String url = State.str(data, "downloadurl");
		if (url.startsWith("/")) {
			data.addProperty("downloadurl", s.baseUrl() + url);
		}
		return StubServer.ok(data);
	}
}
