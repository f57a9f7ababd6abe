// Part of stubs/server, the replacement of the app's backend: the paths of delivery addresses.
//
// Table "addresses" (owned here; seed and ShippingAddress/Save). One record per delivery address:
//   id         int      the address's id (ReceiptAddressEntity.id)
//   userId     int      users.userId of the owner; only the owner lists, saves or deletes it
//   shipTo     String   收货人
//   phone      String   收货人电话
//   regionId   int      regions id (province, city or county)
//   address    String   详细地址
//   isDefault  boolean  the owner's default address; at most one per user
// Answers (ReceiptAddressEntity) are the record plus regionFullName = State.regionName(regionId).
// Orders read an address by its id with addressEntity(..) / State.find("addresses", "id", id).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class AddressApi {
	private AddressApi() {
	}

	static void register(StubServer s) {
		s.rest("ShippingAddress/list", r -> list(s, r));
		s.rest("ShippingAddress/Delete", r -> delete(s, r));
		s.rest("ShippingAddress/Save", r -> save(s, r));
	}

	/** An address record as ReceiptAddressEntity. */
	static JsonObject addressEntity(State state, JsonObject a) {
		JsonObject e = new JsonObject();
		e.addProperty("id", State.num(a, "id"));
		e.addProperty("userId", State.num(a, "userId"));
		e.addProperty("shipTo", State.str(a, "shipTo"));
		e.addProperty("phone", State.str(a, "phone"));
		e.addProperty("regionId", State.num(a, "regionId"));
		e.addProperty("regionFullName", state.regionName(State.num(a, "regionId")));
		e.addProperty("address", State.str(a, "address"));
		e.addProperty("isDefault", State.bool(a, "isDefault"));
		return e;
	}

	/** GET ShippingAddress/list (usertoken) → MyReceiptResponse: the caller's addresses in the order they were added. */
	private static StubServer.Answer list(StubServer s, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonArray data = new JsonArray();
		for (JsonObject a : s.state.where("addresses", "userId", State.num(u, "userId"))) {
			data.add(addressEntity(s.state, a));
		}
		return StubServer.ok(data);
	}

	/** GET ShippingAddress/Delete ?Id (usertoken) → BaseResponse; only the owner's address goes. */
	private static StubServer.Answer delete(StubServer s, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int id = r.intParam("Id", 0);
		for (Iterator<JsonObject> it = s.state.table("addresses").iterator(); it.hasNext(); ) {
			JsonObject a = it.next();
			if (State.num(a, "id") == id && State.num(a, "userId") == State.num(u, "userId")) {
				it.remove();
				return StubServer.ok(null, "删除成功");
			}
		}
		return StubServer.fail("该地址不存在");
	}

	/**
	 * POST ShippingAddress/Save (usertoken) {"shippingAddress": "<ReceiptAddressEntity as a JSON string>"} →
	 * BaseResponse. id 0 adds an address for the caller, any other id edits the caller's address with that id
	 * (the userId in the body is not trusted). An address saved as default takes the flag from the caller's others.
	 */
	private static StubServer.Answer save(StubServer s, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		if (!"POST".equals(r.method)) {
			return StubServer.fail("请使用 POST 提交");
		}
		JsonObject sent = StubServer.jsonText(r.json(), "shippingAddress");
		if (sent == null) {
			return StubServer.fail("地址数据有误");
		}
		String shipTo = State.str(sent, "shipTo").trim();
		String phone = State.str(sent, "phone").trim();
		String address = State.str(sent, "address").trim();
		int regionId = State.num(sent, "regionId");
		if (shipTo.isEmpty() || phone.isEmpty() || address.isEmpty()) {
			return StubServer.fail("请填写收货人、电话和详细地址");
		}
		if (s.state.regionName(regionId).isEmpty()) {
			return StubServer.fail("请选择所在地区");
		}
		int userId = State.num(u, "userId");
		int id = State.num(sent, "id");
		JsonObject a;
		if (id == 0) {
			a = new JsonObject();
			a.addProperty("id", s.state.nextId("addresses", "id"));
			a.addProperty("userId", userId);
			s.state.table("addresses").add(a);
		} else {
			a = s.state.find("addresses", "id", id);
			if (a == null || State.num(a, "userId") != userId) {
				return StubServer.fail("该地址不存在");
			}
		}
		boolean isDefault = State.bool(sent, "isDefault");
		if (isDefault) {
			for (JsonObject other : s.state.where("addresses", "userId", userId)) {
				other.addProperty("isDefault", false);
			}
		}
		a.addProperty("shipTo", shipTo);
		a.addProperty("phone", phone);
		a.addProperty("regionId", regionId);
		a.addProperty("address", address);
		a.addProperty("isDefault", isDefault);
		return StubServer.ok(addressEntity(s.state, a), "保存成功");
	}
}
