// Part of stubs/server, the replacement of the app's backend: the paths of contracts (agreements): start, preview, save, edit, sign, terms, template, my contracts.
//
// TABLE "agreements" (seed.json; owned here). One record per purchase contract, its fields named as the
// app's ContractEntity reads and sends them (the wire names of agreement/Save), plus server-only fields:
//   id                   int     the contract's id (orders.agreementId)
//   orderId              long    the order of the contract (table "orders", OrderApi)
//   buyerId, sellerId    int     server only: users.userId of party A (the buyer) and party B (the seller),
//                                copied from the order's userid and sellerId; every action checks them
//   agreementstate       int     see STATES below
//   agreementtitle       String  商品名称 as written into the contract (the form's product name)
//   productName          String  the product's own title (goods title / order item name)
//   num (int), price (double), unit (String)
//   cid                  int     the chosen terms (table "clauses")
//   agreementdesc        String  附加备注; agreementprove boolean: the remarks count as a supplementary agreement
//   createTime, lastEditTime   "yyyy-MM-dd HH:mm:ss"; lastEditTime is the time of the last save or signature
//                                (at 7 it is the date the contract took effect)
//   lastEditDetail       String  what the last save changed, comma-joined codes: 9 additional remarks
//                                (agreementdesc), 10 product name (agreementtitle), 11 other remarks
//                                (agreementprove), 12 terms (cid), 13 quantity (num, shown with the unit),
//                                14 price; "" when nothing changed or on a new contract
//   A_name, A_phone, A_address (regions id), A_regionpath (region names), A_addressdesc   party A
//   B_name, B_phone, B_address, B_regionpath, B_addressdesc                             party B
//   template             boolean server only: true on the one record agreement/getTemplete shows (no parties)
// Answers (ContractEntity) are the record without the server-only fields, plus stateName, orderstatus (of
// the linked order), cName and content (title and HTML of the clause cid).
//
// STATES (agreementstate): 1 new, 2 supplier replied, 3 buyer edited, 4 supplier edited, 5 buyer signed,
// 6 supplier signed, 7 signed by both, 8 terminated. stateName: 1-6 "协商中", 7 "已签约", 8 "已终止".
// How the paths move them (buyer = buyerId, seller = sellerId):
//   POST agreement/Save, new (id 0)   the buyer of an order at 10 starts the contract: state 3 (the buyer's
//                        version waits for the supplier; the app lets the supplier act at 2 and 3 only, and
//                        treats a buyer's save as 3); the order 10 → 11 and gets agreementId/agreementStatus
//   POST agreement/Save, existing     buyer at 4 → 3; seller at 2 or 3 → 4. Each party writes only its own
//                        A_* / B_* fields; both may change title, num, price, terms and remarks
//   agreement/Sign       buyer at 2 or 4 → 5, at 6 → 7; seller at 2 or 3 → 6, at 5 → 7.
//                        7 moves the order 11 → 1 (unpaid: the buyer pays the deposit through the order)
//   agreement/GetCloseAgreement   either party at 1-6 → 8; the order (10 or 11) → 4 (cancelled)
// No path produces 1 or 2 (the app gives the supplier nothing to do at 1); the seed has contract 4 at 2.
// A save also needs the saving party's name, phone and address, a title, num > 0, price > 0 and known terms.
// Each change is mirrored into the order's agreementStatus, and num/price into its item and totals.
// An order cancelled through order/GetCloseOrder (4) terminates its open contract (8) here too.
//
// TABLE "clauses" (seed.json; owned here): the contract terms to choose from: {id, title, content (HTML)}.
//
// Paths: order/GetProcurement (the contract form's prefill; creates or reuses the buyer's order at 10),
// agreement/ClauseList, agreement/ClauseDetails, POST agreement/Save, agreement/Details, agreement/Sign,
// agreement/getTemplete, agreement/GetDeletationAgreementList (my contracts), agreement/GetCloseAgreement.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class ContractApi {
	private ContractApi() {
	}

	static void register(StubServer s) {
		State st = s.state;
		s.rest("order/GetProcurement", r -> procurement(st, r));
		s.rest("agreement/ClauseList", r -> clauseList(st));
		s.rest("agreement/ClauseDetails", r -> clauseDetails(st, r));
		s.rest("agreement/Save", r -> save(st, r));
		s.rest("agreement/Details", r -> details(st, r));
		s.rest("agreement/Sign", r -> sign(st, r));
		s.rest("agreement/getTemplete", r -> template(st));
		s.rest("agreement/GetDeletationAgreementList", r -> list(st, r));
		s.rest("agreement/GetCloseAgreement", r -> close(st, r));
	}

	// ---- starting a contract -------------------------------------------------------------------

	/**
	 * GET order/GetProcurement ?productId&orderId&num&platform → ContractDetailsResponse: the form of a new
	 * contract (id 0). With orderId: the caller's order at 10. With productId: a listed online-buy product of
	 * someone else; the caller's order at 10 of that product is reused, else one is made (num of it).
	 */
	private static StubServer.Answer procurement(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject o;
		if (!r.param("orderId").trim().isEmpty()) {
			o = OrderApi.order(st, longOf(r.param("orderId")));
			if (o == null || State.num(o, "userid") != State.num(u, "userId")) {
				return fail("该订单不存在");
			}
			if (State.num(o, "orderstatus") != 10 || State.num(o, "agreementId") != 0) {
				return fail("该订单已发起合同或已关闭");
			}
		} else {
			JsonObject g = st.find("goods", "id", r.intParam("productId", 0));
			if (g == null || State.num(g, "auditStatus") != 2 || State.num(g, "saleStatus") != 1) {
				return fail("该产品不存在或已下架");
			}
			if (!State.bool(g, "supportOnlineBuy")) {
				return fail("该产品不支持在线采购");
			}
			if (State.num(g, "userId") == State.num(u, "userId")) {
				return fail("不能采购自己的产品");
			}
			int num = r.intParam("num", 0);
			if (num <= 0) {
				return fail("请输入采购数量");
			}
			o = openOrder(st, u, g);
			if (o == null) {
				o = newOrder(st, u, g, num);
			}
		}
		JsonObject item = item(o);
		JsonObject e = new JsonObject();
		e.addProperty("id", 0);
		e.addProperty("orderId", o.get("id").getAsLong());
		e.addProperty("orderstatus", State.num(o, "orderstatus"));
		e.addProperty("agreementstate", 0);
		e.addProperty("stateName", "");
		e.addProperty("agreementtitle", State.str(item, "productname"));
		e.addProperty("productName", State.str(item, "productname"));
		e.addProperty("num", State.num(item, "quantity"));
		e.addProperty("price", item.get("saleprice").getAsDouble());
		e.addProperty("unit", State.str(item, "unit"));
		e.addProperty("cid", 0);
		e.addProperty("cName", "");
		e.addProperty("content", "");
		e.addProperty("agreementdesc", "");
		e.addProperty("agreementprove", false);
		e.addProperty("createTime", State.now());
		e.addProperty("lastEditTime", "");
		e.addProperty("lastEditDetail", "");
		putParty(st, e, "A_", u);
		putParty(st, e, "B_", st.userById(State.num(o, "sellerId")));
		return ok(e);
	}

	/** The caller's order at 10 of this product that has no contract yet, or null. */
	private static JsonObject openOrder(State st, JsonObject u, JsonObject g) {
		for (JsonObject o : st.table("orders")) {
			if (State.num(o, "userid") == State.num(u, "userId") && State.num(o, "orderstatus") == 10
					&& State.num(o, "agreementId") == 0 && State.num(item(o), "productId") == State.num(g, "id")) {
				return o;
			}
		}
		return null;
	}

	/** A new order of a contract (ordertype 1) at 10, in the shape OrderApi documents. */
	private static JsonObject newOrder(State st, JsonObject u, JsonObject g, int num) {
		double price = 0;
		for (JsonElement t : State.arr(g, "priceRange")) {
			if (num >= t.getAsJsonObject().get("minRange").getAsDouble()) {
				price = t.getAsJsonObject().get("price").getAsDouble();
			}
		}
		return OrderApi.newOrder(st, u, g, num, price, 1, 10);
	}

	// ---- terms and template --------------------------------------------------------------------

	/** GET agreement/ClauseList → GetContractTermsResponse: [{id, title, content}]. */
	private static StubServer.Answer clauseList(State st) {
		JsonArray data = new JsonArray();
		for (JsonObject c : st.table("clauses")) {
			data.add(c.deepCopy());
		}
		return ok(data);
	}

	/** GET agreement/ClauseDetails ?id → GetTermsResponse: {id, title, content}. */
	private static StubServer.Answer clauseDetails(State st, StubServer.Req r) {
		JsonObject c = st.find("clauses", "id", r.intParam("id", 0));
		if (c == null) {
			return fail("该合同条款不存在");
		}
		return ok(c.deepCopy());
	}

	/** GET agreement/getTemplete → ContractDetailsResponse: the template record. */
	private static StubServer.Answer template(State st) {
		for (JsonObject a : st.table("agreements")) {
			if (State.bool(a, "template")) {
				return ok(entity(st, a));
			}
		}
		return fail("暂无合同范本");
	}

	// ---- one contract --------------------------------------------------------------------------

	/**
	 * POST agreement/Save {"agreement": "<ContractEntity as a JSON string>"} → BaseResponse. id 0 starts the
	 * contract of its order; another id saves a party's changes (see STATES).
	 */
	private static StubServer.Answer save(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject body = r.json();
		JsonObject in;
		try {
			in = JsonParser.parseString(State.str(body, "agreement")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("请求数据有误");
		}
		int me = State.num(u, "userId");
		JsonObject a;
		boolean buyer;
		if (State.num(in, "id") == 0) {
			JsonObject o = OrderApi.order(st, in.has("orderId") ? in.get("orderId").getAsLong() : 0);
			if (o == null || State.num(o, "userid") != me) {
				return fail("该订单不存在");
			}
			if (State.num(o, "orderstatus") != 10 || State.num(o, "agreementId") != 0) {
				return fail("该订单已发起合同或已关闭");
			}
			buyer = true;
			a = null;
		} else {
			a = agreement(st, State.num(in, "id"));
			if (a == null || (State.num(a, "buyerId") != me && State.num(a, "sellerId") != me)) {
				return fail("该合同不存在");
			}
			buyer = State.num(a, "buyerId") == me;
			int state = State.num(a, "agreementstate");
			if (buyer ? state != 4 : state != 2 && state != 3) {
				return fail("当前合同状态不能修改");
			}
		}
		String p = buyer ? "A_" : "B_";
		if (State.str(in, p + "name").trim().isEmpty() || State.str(in, p + "phone").trim().isEmpty()
				|| State.str(in, p + "addressdesc").trim().isEmpty()) {
			return fail("请填写完整的联系人信息");
		}
		if (State.str(in, "agreementtitle").trim().isEmpty()) {
			return fail("请输入商品名称");
		}
		if (State.num(in, "num") <= 0 || !in.has("price") || in.get("price").getAsDouble() <= 0) {
			return fail("请输入正确的数量和价格");
		}
		if (st.find("clauses", "id", State.num(in, "cid")) == null) {
			return fail("请选择合同条款");
		}
		String now = State.now();
		if (a == null) {
			JsonObject o = OrderApi.order(st, in.get("orderId").getAsLong());
			a = new JsonObject();
			a.addProperty("id", st.nextId("agreements", "id"));
			a.addProperty("orderId", o.get("id").getAsLong());
			a.addProperty("buyerId", me);
			a.addProperty("sellerId", State.num(o, "sellerId"));
			a.addProperty("productName", State.str(item(o), "productname"));
			a.addProperty("unit", State.str(item(o), "unit"));
			a.addProperty("createTime", now);
			putParty(st, a, "B_", st.userById(State.num(o, "sellerId")));
			a.addProperty("lastEditDetail", "");
			st.table("agreements").add(a);
			o.addProperty("agreementId", State.num(a, "id"));
			o.addProperty("orderstatus", 11);
		} else {
			List<String> changed = new ArrayList<String>();
			if (!State.str(a, "agreementdesc").equals(State.str(in, "agreementdesc"))) {
				changed.add("9");
			}
			if (!State.str(a, "agreementtitle").equals(State.str(in, "agreementtitle"))) {
				changed.add("10");
			}
			if (State.bool(a, "agreementprove") != State.bool(in, "agreementprove")) {
				changed.add("11");
			}
			if (State.num(a, "cid") != State.num(in, "cid")) {
				changed.add("12");
			}
			if (State.num(a, "num") != State.num(in, "num")) {
				changed.add("13");
			}
			if (a.get("price").getAsDouble() != in.get("price").getAsDouble()) {
				changed.add("14");
			}
			a.addProperty("lastEditDetail", String.join(",", changed));
		}
		a.addProperty("agreementtitle", State.str(in, "agreementtitle").trim());
		a.addProperty("num", State.num(in, "num"));
		a.addProperty("price", in.get("price").getAsDouble());
		a.addProperty("cid", State.num(in, "cid"));
		a.addProperty("agreementdesc", State.str(in, "agreementdesc"));
		a.addProperty("agreementprove", State.bool(in, "agreementprove"));
		int region = State.num(in, p + "address");
		String regionPath = st.regionName(region);
		a.addProperty(p + "name", State.str(in, p + "name").trim());
		a.addProperty(p + "phone", State.str(in, p + "phone").trim());
		a.addProperty(p + "address", region);
		a.addProperty(p + "regionpath", regionPath.isEmpty() ? State.str(in, p + "regionpath") : regionPath);
		a.addProperty(p + "addressdesc", State.str(in, p + "addressdesc").trim());
		a.addProperty("lastEditTime", now);
		a.addProperty("agreementstate", buyer ? 3 : 4);
		mirror(st, a);
		return ok(null, "保存成功");
	}

	/** GET agreement/Details ?agreementId → ContractDetailsResponse (a party only). */
	private static StubServer.Answer details(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject a = mine(st, u, r.intParam("agreementId", 0));
		if (a == null) {
			return fail("该合同不存在");
		}
		return ok(entity(st, a));
	}

	/** GET agreement/Sign ?agreementId → BaseResponse (see STATES). */
	private static StubServer.Answer sign(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject a = mine(st, u, r.intParam("agreementId", 0));
		if (a == null) {
			return fail("该合同不存在");
		}
		boolean buyer = State.num(a, "buyerId") == State.num(u, "userId");
		int state = State.num(a, "agreementstate");
		int next;
		if (buyer) {
			next = state == 2 || state == 4 ? 5 : state == 6 ? 7 : 0;
		} else {
			next = state == 2 || state == 3 ? 6 : state == 5 ? 7 : 0;
		}
		if (next == 0) {
			return fail("当前合同状态不能签约");
		}
		a.addProperty("agreementstate", next);
		a.addProperty("lastEditTime", State.now());
		JsonObject o = mirror(st, a);
		if (next == 7 && o != null && State.num(o, "orderstatus") == 11) {
			o.addProperty("orderstatus", 1);
		}
		return ok(null, "签约成功");
	}

	/** GET agreement/GetCloseAgreement ?agreementId → BaseResponse; 1-6 → 8, the order → 4. */
	private static StubServer.Answer close(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject a = mine(st, u, r.intParam("agreementId", 0));
		if (a == null) {
			return fail("该合同不存在");
		}
		int state = State.num(a, "agreementstate");
		if (state < 1 || state > 6) {
			return fail("该合同不能终止");
		}
		a.addProperty("agreementstate", 8);
		a.addProperty("lastEditTime", State.now());
		JsonObject o = mirror(st, a);
		if (o != null && (State.num(o, "orderstatus") == 10 || State.num(o, "orderstatus") == 11)) {
			o.addProperty("orderstatus", 4);
		}
		return ok(null, "合同已终止");
	}

	// ---- my contracts --------------------------------------------------------------------------

	/**
	 * GET agreement/GetDeletationAgreementList ?pageIndex(1-based)&pageSize&status&isPurchaser → MyContractResponse:
	 * the caller's contracts as buyer (isPurchaser=true) or seller, newest first. status is the tab's filter:
	 * -1 all, 1 negotiating (1-6), 3 signed (7), 9 cancelled (8); another number names one state.
	 */
	private static StubServer.Answer list(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		String party = "true".equalsIgnoreCase(r.param("isPurchaser")) ? "buyerId" : "sellerId";
		int filter = r.intParam("status", -1);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : st.where("agreements", party, State.num(u, "userId"))) {
			sync(st, a);
			int state = State.num(a, "agreementstate");
			boolean in = filter == -1 || (filter == 1 ? state >= 1 && state <= 6
					: filter == 3 ? state == 7 : filter == 9 ? state == 8 : state == filter);
			if (in) {
				all.add(a);
			}
		}
		all.sort((x, y) -> {
			int c = State.str(y, "createTime").compareTo(State.str(x, "createTime"));
			return c != 0 ? c : State.num(y, "id") - State.num(x, "id");
		});
		int pageIndex = Math.max(1, r.intParam("pageIndex", 1));
		int pageSize = r.intParam("pageSize", 10);
		if (pageSize < 1) {
			pageSize = 10;
		}
		JsonArray models = new JsonArray();
		for (JsonObject a : StubServer.page(all, pageIndex, pageSize)) {
			models.add(entity(st, a));
		}
		return ok(StubServer.pageData(all.size(), pageIndex, pageSize, models));
	}

	// ---- helpers -------------------------------------------------------------------------------

	private static JsonObject agreement(State st, int id) {
		JsonObject a = st.find("agreements", "id", id);
		if (a == null || State.bool(a, "template")) {
			return null;
		}
		sync(st, a);
		return a;
	}

	/** The contract when the caller is one of its parties, else null. */
	private static JsonObject mine(State st, JsonObject u, int id) {
		JsonObject a = agreement(st, id);
		int me = State.num(u, "userId");
		return a != null && (State.num(a, "buyerId") == me || State.num(a, "sellerId") == me) ? a : null;
	}

	/** An open contract whose order was cancelled (order/GetCloseOrder) is terminated. */
	private static void sync(State st, JsonObject a) {
		JsonObject o = OrderApi.order(st, a.get("orderId").getAsLong());
		if (o != null && State.num(o, "orderstatus") == 4 && State.num(a, "agreementstate") < 7) {
			a.addProperty("agreementstate", 8);
		}
	}

	/** Writes the contract's state, quantity and price onto its order; the order, or null. */
	private static JsonObject mirror(State st, JsonObject a) {
		JsonObject o = OrderApi.order(st, a.get("orderId").getAsLong());
		if (o == null) {
			return null;
		}
		o.addProperty("agreementStatus", State.num(a, "agreementstate"));
		JsonObject item = item(o);
		int num = State.num(a, "num");
		double price = a.get("price").getAsDouble();
		item.addProperty("quantity", num);
		item.addProperty("saleprice", price);
		double freight = o.has("freight") ? o.get("freight").getAsDouble() : 0;
		o.addProperty("producttotalamount", State.money(num * price));
		o.addProperty("ordertotalamount", State.money(num * price + freight));
		return o;
	}

	/** The record as ContractEntity. */
	private static JsonObject entity(State st, JsonObject a) {
		JsonObject e = a.deepCopy();
		e.remove("buyerId");
		e.remove("sellerId");
		e.remove("template");
		int state = State.num(a, "agreementstate");
		e.addProperty("stateName", state == 7 ? "已签约" : state == 8 ? "已终止" : state >= 1 ? "协商中" : "");
		JsonObject o = a.has("orderId") ? OrderApi.order(st, a.get("orderId").getAsLong()) : null;
		e.addProperty("orderstatus", State.num(o, "orderstatus"));
		JsonObject c = st.find("clauses", "id", State.num(a, "cid"));
		e.addProperty("cName", State.str(c, "title"));
		e.addProperty("content", State.str(c, "content"));
		return e;
	}

	/** A party's contact fields (prefix A_ or B_) from the user's company information. */
	private static void putParty(State st, JsonObject e, String p, JsonObject user) {
		JsonObject info = user != null && user.has("information") ? user.getAsJsonObject("information") : new JsonObject();
		String name = State.str(info, "linkman");
		String phone = State.str(info, "telephone");
		int region = State.num(info, "regionId");
		e.addProperty(p + "name", name.isEmpty() ? State.str(user, "userName") : name);
		e.addProperty(p + "phone", phone.isEmpty() ? State.str(user, "phone") : phone);
		e.addProperty(p + "address", region);
		e.addProperty(p + "regionpath", st.regionName(region));
		e.addProperty(p + "addressdesc", State.str(info, "address"));
	}

	private static JsonObject item(JsonObject o) {
		JsonArray items = State.arr(o, "orderiteminfo");
		return items.size() > 0 ? items.get(0).getAsJsonObject() : new JsonObject();
	}

	private static long longOf(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
