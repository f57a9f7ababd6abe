// Part of stubs/server, the replacement of the app's backend: the paths of buy requests: list, search, detail, quote gate, purchaser profile, publish, my purchases.
//
// Table "purchases" (owned here; TalkApi and StubServer.purchasePage read it). One record per buy request:
//   id                 int     the purchase's id (PurchaseEntity.id)
//   purchaserId        int     users.userId of the publisher (PurchaseEntity.purchaserId)
//   title              String  主题
//   description        String  采购说明, HTML (PurchaseEntity.description)
//   tags               String  AttrTag ids joined with "," as the app sends them ("401,501", "" for none);
//                              answered as PurchaseEntity.tags [{id,name}] through table "purchaseTags"
//   beginTime, endTime String  "yyyy-MM-dd HH:mm:ss" (the app sends "yyyy-MM-dd"; stored with " 00:00:00")
//   addTime, updateTime String "yyyy-MM-dd HH:mm:ss"; updateTime changes on publish/edit/stop/restart
//   linkman            String  联系人
//   linkTelephone      String  联系电话
//   linkTypeShow       int     contact visibility: 1 报价可见, 2 授权可见, 3 公开
//   shipRegionId       int     regions id of the ship region (answered as country = region name, regionPath = "p,c,k")
//   shipAddress        String  ship address (answered as PurchaseEntity.address)
//   auditStatus        int     0 审核中, 1 通过, 2 驳回, 3 强制下架
//   purchaseStatus     int     1 采购中, 2 停止采购, 3 已过期
//   quoteCounts        int     报价数 (TalkApi may raise it when a quote chat starts)
//   vistiCounts        int     访客数 (raised by purchase/details when someone else views it)
//   purposeOrderCounts int     意向单数
//   quoteUserIds       int[]   userIds that have quoted (TalkApi adds one when a quote chat on this purchase starts);
//                              optional, absent = []
//   authUserIds        int[]   userIds the purchaser allowed to see the contact (linkTypeShow 2); optional, absent = []
//   purchaseDetail     array   1-5 goods rows: {productName String, categoryId int (categories id, the leaf chosen),
//                              unit String, num String, description String}; answered as PurchaseDetailBean with
//                              categoryName and categoryPath ("2|201|20101": the ids from the top level down, "|"-joined)
// Answers (PurchaseEntity) add: avatar, companyName (the purchaser's headImage / information.companyName), country,
// address, regionPath, isMyself (the caller is the purchaser). linkTelephone is shown to the purchaser, and to others
// when linkTypeShow is 3, or 1 and they quoted, or 2 and they are in authUserIds or their quote chat
// (TalkApi's conversations) has contactAuth; else it reads "报价后可见"/"授权后可见".
// InquiryQuote/CheckConversation (the step after the gate) is TalkApi's.
// A purchase whose endTime has passed is answered with purchaseStatus 3 while its record still says 1.
// Table "purchaseTags": {id String, name String}, the names of the tag ids above.
//
// The quote gate (InquiryQuote/AllowQuote) answers data 0 when the caller may quote, else the first code that applies:
//   103 the caller's basic info is incomplete (information.companyName empty) → the app opens MyBasicSettingActivity
//   101 the caller is not a 农采通 member (no vipMembers record, information.isVip false) → NongCaiTongActivity
//   102 the membership has ended (the vipMembers record's endTime is past)                → NongCaiTongActivity
//   104 the caller has no listed goods (goods with userId = caller, auditStatus 2, saleStatus 1) → MyGoodsListActivity
// One's own purchase, an unknown one or one not open for quotes is refused (success false with a message).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class PurchaseApi {
	private static final int PAGE_SIZE = 10;

	private final State state;

	private PurchaseApi(StubServer s) {
		this.state = s.state;
	}

	static void register(StubServer s) {
		PurchaseApi a = new PurchaseApi(s);
		s.rest("purchase/search", a::search);
		s.rest("purchase/details", a::details);
		s.rest("Purchase/PurchaserInfo", a::purchaserInfo);
		s.rest("Purchase/MyPurchasers", a::myPurchases);
		s.rest("Purchase/publish", a::publish);
		s.rest("purchase/OffPurchase", a::off);
		s.rest("purchase/onpurchase", a::on);
		s.rest("purchase/Delete", a::delete);
		s.rest("InquiryQuote/AllowQuote", a::allowQuote);
	}

	// ---- lists ---------------------------------------------------------------------------------

	/**
	 * GET purchase/search ?categoryid&keywords&regionid&tags&pageindex&pagesize → PurchaseListResponse.
	 * Open purchases only, newest update first. categoryid matches any level of a goods row's category,
	 * regionid any level of the ship region, keywords the title or a product name; every tag given must be set.
	 */
	private StubServer.Answer search(StubServer.Req r) {
		int categoryId = r.intParam("categoryid", -1);
		int regionId = r.intParam("regionid", -1);
		String keywords = r.param("keywords").trim();
		List<String> tags = StubServer.ids(r.param("tags"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : state.table("purchases")) {
			if (!isOpen(p)) {
				continue;
			}
			if (categoryId > 0 && !inCategory(p, categoryId)) {
				continue;
			}
			if (regionId > 0 && !("," + state.regionPath(State.num(p, "shipRegionId")) + ",").contains("," + regionId + ",")) {
				continue;
			}
			if (!keywords.isEmpty() && !matches(p, keywords)) {
				continue;
			}
			if (!StubServer.ids(State.str(p, "tags")).containsAll(tags)) {
				continue;
			}
			found.add(p);
		}
		return pageOf(found, r, r.user());
	}

	/**
	 * GET Purchase/MyPurchasers ?keywords&pageindex&pagesize&saleStatus (usertoken) → PurchaseListResponse:
	 * the caller's purchases in every state (saleStatus -1), or only the open ones (saleStatus 1).
	 */
	private StubServer.Answer myPurchases(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int saleStatus = r.intParam("saleStatus", -1);
		String keywords = r.param("keywords").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : state.where("purchases", "purchaserId", State.num(u, "userId"))) {
			if (saleStatus == 1 && !isOpen(p)) {
				continue;
			}
			if (!keywords.isEmpty() && !matches(p, keywords)) {
				continue;
			}
			found.add(p);
		}
		return pageOf(found, r, u);
	}

	private StubServer.Answer pageOf(List<JsonObject> found, StubServer.Req r, JsonObject viewer) {
		found.sort((a, b) -> State.str(b, "updateTime").compareTo(State.str(a, "updateTime")));
		return StubServer.pageAnswer(r, found, PAGE_SIZE, p -> entity(p, viewer));
	}

	// ---- one purchase, one purchaser -----------------------------------------------------------

	/** GET purchase/details ?id → PurchaseDetailResponse; others see approved ones only, and their view counts as a visit. */
	private StubServer.Answer details(StubServer.Req r) {
		JsonObject p = state.find("purchases", "id", r.intParam("id", 0));
		if (p == null) {
			return StubServer.fail("该采购不存在");
		}
		JsonObject u = r.user();
		if (!isMine(p, u)) {
			if (State.num(p, "auditStatus") != 1) {
				return StubServer.fail("该采购未通过审核");
			}
			p.addProperty("vistiCounts", State.num(p, "vistiCounts") + 1);
		}
		return StubServer.ok(entity(p, u));
	}

	/**
	 * GET Purchase/PurchaserInfo ?id(userId)&pagesize (0 = all) → PurchaseInfoResponse: the purchaser's
	 * company, contact, credit tags and open purchases.
	 */
	private StubServer.Answer purchaserInfo(StubServer.Req r) {
		int id = r.intParam("id", 0);
		JsonObject u = state.userById(id);
		if (u == null) {
			return StubServer.fail("该采购商不存在");
		}
		JsonObject info = State.info(u);
		JsonObject viewer = r.user();
		List<JsonObject> open = new ArrayList<JsonObject>();
		int quotes = 0;
		for (JsonObject p : state.where("purchases", "purchaserId", id)) {
			if (isOpen(p)) {
				open.add(p);
				quotes += State.num(p, "quoteCounts");
			}
		}
		open.sort((a, b) -> State.str(b, "updateTime").compareTo(State.str(a, "updateTime")));
		int pageSize = r.intParam("pagesize", 0);
		JsonArray list = new JsonArray();
		for (JsonObject p : pageSize > 0 ? StubServer.page(open, 1, pageSize) : open) {
			list.add(entity(p, viewer));
		}
		JsonObject e = new JsonObject();
		e.addProperty("Id", id);
		e.addProperty("name", State.shownName(u));
		e.addProperty("contactPhone", State.str(info, "telephone"));
		e.addProperty("address", (state.regionName(State.num(info, "regionId")) + " " + State.str(info, "address")).trim());
		e.addProperty("headImage", State.str(u, "headImage"));
		e.addProperty("description", State.str(info, "companyDesc"));
		e.addProperty("purchaseCount", open.size());
		e.addProperty("quteCount", quotes);
		e.addProperty("linkTypeShow", "3");
		JsonArray tags = new JsonArray();
		for (JsonElement a : State.arr(u, "authStatus")) {
			JsonObject auth = a.getAsJsonObject();
			if (State.num(auth, "status") == 1) {
				JsonObject tag = tag(String.valueOf(900 + State.num(auth, "type")));
				if (tag != null) {
					tags.add(tag);
				}
			}
		}
		e.add("tags", tags);
		e.add("purchasedetail", list);
		return StubServer.ok(e);
	}

	// ---- publish and edit ----------------------------------------------------------------------

	/**
	 * POST Purchase/publish (usertoken) {"description": HTML, "details": "<PurchasePublishReqBean as JSON>"}
	 * → BaseResponse. details.id 0 adds a purchase (open at once), otherwise the caller's purchase of that id
	 * is replaced by the form.
	 */
	private StubServer.Answer publish(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject body = r.json();
		JsonObject d = StubServer.jsonText(body, "details");
		if (d == null) {
			return StubServer.fail("参数错误");
		}
		String title = State.str(d, "title").trim();
		JsonArray rows = State.arr(d, "purchaseDetail");
		if (title.isEmpty()) {
			return StubServer.fail("请填写采购标题");
		}
		if (rows.size() < 1 || rows.size() > 5) {
			return StubServer.fail("采购商品须为 1 到 5 种");
		}
		JsonArray details = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			int categoryId = State.num(row, "categoryId");
			if (state.find("categories", "id", categoryId) == null) {
				return StubServer.fail("请选择产品类别");
			}
			JsonObject g = new JsonObject();
			g.addProperty("productName", State.str(row, "productName"));
			g.addProperty("categoryId", categoryId);
			g.addProperty("unit", State.str(row, "unit"));
			g.addProperty("num", State.str(row, "num"));
			g.addProperty("description", State.str(row, "description"));
			details.add(g);
		}
		String begin = State.str(d, "beginTime").trim();
		String end = State.str(d, "endTime").trim();
		if (!begin.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}") || end.compareTo(begin) <= 0) {
			return StubServer.fail("结束时间必须大于开始时间");
		}
		int regionId = State.num(d, "shipRegionId");
		if (state.regionPath(regionId).isEmpty()) {
			return StubServer.fail("请选择收货地区");
		}
		int id = State.num(d, "id");
		JsonObject p;
		String now = State.now();
		if (id == 0) {
			p = new JsonObject();
			p.addProperty("id", state.nextId("purchases", "id"));
			p.addProperty("purchaserId", State.num(u, "userId"));
			p.addProperty("addTime", now);
			p.addProperty("auditStatus", 1);
			p.addProperty("purchaseStatus", 1);
			p.addProperty("quoteCounts", 0);
			p.addProperty("vistiCounts", 0);
			p.addProperty("purposeOrderCounts", 0);
		} else {
			p = state.find("purchases", "id", id);
			if (p == null || !isMine(p, u)) {
				return StubServer.fail("该采购不存在");
			}
			if (State.num(p, "auditStatus") == 0) {
				return StubServer.fail("审核中不能修改");
			}
		}
		p.addProperty("title", title);
		p.addProperty("description", State.str(body, "description"));
		p.addProperty("tags", String.join(",", StubServer.ids(State.str(d, "tags"))));
		p.addProperty("beginTime", begin + " 00:00:00");
		p.addProperty("endTime", end + " 00:00:00");
		p.addProperty("updateTime", now);
		p.addProperty("linkman", State.str(d, "linkman"));
		p.addProperty("linkTelephone", State.str(d, "linkTelephone"));
		p.addProperty("linkTypeShow", State.num(d, "linkTypeShow"));
		p.addProperty("shipRegionId", regionId);
		p.addProperty("shipAddress", State.str(d, "shipAddress"));
		p.add("purchaseDetail", details);
		if (id == 0) {
			state.table("purchases").add(p);
		}
		return StubServer.ok(JsonNull.INSTANCE, id == 0 ? "发布成功" : "保存成功");
	}

	// ---- my purchase's operations --------------------------------------------------------------

	/** GET purchase/OffPurchase ?id (usertoken) → SaleOffResponse: an approved open purchase stops. */
	private StubServer.Answer off(StubServer.Req r) {
		return StubServer.onOwn(r, u -> mine(r, u), "该采购不存在", (u, p) -> {
			if (!isOpen(p)) {
				return StubServer.fail("该采购不在采购中");
			}
			p.addProperty("purchaseStatus", 2);
			p.addProperty("updateTime", State.now());
			return StubServer.ok(JsonNull.INSTANCE, "已停止采购");
		});
	}

	/** GET purchase/onpurchase ?id (usertoken) → OnSaleResponse: an approved stopped purchase, not yet past its end, reopens. */
	private StubServer.Answer on(StubServer.Req r) {
		return StubServer.onOwn(r, u -> mine(r, u), "该采购不存在", (u, p) -> {
			if (State.num(p, "auditStatus") != 1 || State.num(p, "purchaseStatus") != 2 || isPast(p)) {
				return StubServer.fail("该采购不能开始采购");
			}
			p.addProperty("purchaseStatus", 1);
			p.addProperty("updateTime", State.now());
			return StubServer.ok(JsonNull.INSTANCE, "已开始采购");
		});
	}

	/** GET purchase/Delete ?id (usertoken) → DeleteResponse: the caller's purchase is removed. */
	private StubServer.Answer delete(StubServer.Req r) {
		return StubServer.onOwn(r, u -> mine(r, u), "该采购不存在", (u, p) -> {
			state.table("purchases").remove(p);
			return StubServer.ok(JsonNull.INSTANCE, "删除成功");
		});
	}

	// ---- the quote gate ------------------------------------------------------------------------

	/** GET InquiryQuote/AllowQuote ?purchaseid (usertoken) → AllowQuoteResponse {data: 0 or 101-104} (see the top). */
	private StubServer.Answer allowQuote(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject p = state.find("purchases", "id", r.intParam("purchaseid", 0));
		if (p == null) {
			return StubServer.fail("该采购不存在");
		}
		if (isMine(p, u)) {
			return StubServer.fail("不能对自己发布的采购报价");
		}
		if (!isOpen(p)) {
			return StubServer.fail("该采购已停止，不能报价");
		}
		return StubServer.ok(new JsonPrimitive(quoteCode(u)));
	}

	private int quoteCode(JsonObject u) {
		JsonObject info = State.info(u);
		if (State.str(info, "companyName").trim().isEmpty()) {
			return 103;
		}
		JsonObject member = state.find("vipMembers", "userId", State.num(u, "userId"));
		if (member == null && !State.bool(info, "isVip")) {
			return 101;
		}
		if (member != null && State.str(member, "endTime").compareTo(State.now()) < 0) {
			return 102;
		}
		for (JsonObject g : state.where("goods", "userId", State.num(u, "userId"))) {
			if (CatalogApi.isListed(g)) {
				return 0;
			}
		}
		return 104;
	}

	// ---- records to answers --------------------------------------------------------------------

	/** The record as PurchaseEntity for this viewer (null = not logged in). */
	private JsonObject entity(JsonObject p, JsonObject viewer) {
		JsonObject buyer = state.userById(State.num(p, "purchaserId"));
		int regionId = State.num(p, "shipRegionId");
		JsonObject e = new JsonObject();
		e.addProperty("id", State.num(p, "id"));
		e.addProperty("purchaserId", State.num(p, "purchaserId"));
		e.addProperty("title", State.str(p, "title"));
		e.addProperty("description", State.str(p, "description"));
		e.addProperty("avatar", State.str(buyer, "headImage"));
		e.addProperty("companyName", State.shownName(buyer));
		e.addProperty("beginTime", State.str(p, "beginTime"));
		e.addProperty("endTime", State.str(p, "endTime"));
		e.addProperty("addTime", State.str(p, "addTime"));
		e.addProperty("updateTime", State.str(p, "updateTime"));
		e.addProperty("linkman", State.str(p, "linkman"));
		e.addProperty("linkTelephone", contactFor(p, viewer));
		e.addProperty("linkTypeShow", State.num(p, "linkTypeShow"));
		e.addProperty("address", State.str(p, "shipAddress"));
		e.addProperty("country", state.regionName(regionId));
		e.addProperty("regionPath", state.regionPath(regionId));
		e.addProperty("quoteCounts", State.num(p, "quoteCounts"));
		e.addProperty("vistiCounts", State.num(p, "vistiCounts"));
		e.addProperty("purposeOrderCounts", State.num(p, "purposeOrderCounts"));
		e.addProperty("auditStatus", State.num(p, "auditStatus"));
		e.addProperty("purchaseStatus", status(p));
		e.addProperty("isMyself", isMine(p, viewer));
		e.add("quoteUserIds", JsonNull.INSTANCE);
		e.add("authUserIds", JsonNull.INSTANCE);
		JsonArray tags = new JsonArray();
		for (String id : StubServer.ids(State.str(p, "tags"))) {
			JsonObject tag = tag(id);
			if (tag != null) {
				tags.add(tag);
			}
		}
		e.add("tags", tags);
		JsonArray details = new JsonArray();
		for (JsonElement el : State.arr(p, "purchaseDetail")) {
			JsonObject row = el.getAsJsonObject();
			int categoryId = State.num(row, "categoryId");
			JsonObject g = new JsonObject();
			g.addProperty("productName", State.str(row, "productName"));
			g.addProperty("categoryName", State.str(state.find("categories", "id", categoryId), "name"));
			g.addProperty("categoryPath", categoryPath(categoryId));
			g.addProperty("num", State.str(row, "num"));
			g.addProperty("unit", State.str(row, "unit"));
			g.addProperty("description", State.str(row, "description"));
			details.add(g);
		}
		e.add("purchaseDetail", details);
		return e;
	}

	private String contactFor(JsonObject p, JsonObject viewer) {
		int type = State.num(p, "linkTypeShow");
		if (isMine(p, viewer) || type == 3) {
			return State.str(p, "linkTelephone");
		}
		int me = State.num(viewer, "userId");
		if (type == 1) {
			return viewer != null && contains(State.arr(p, "quoteUserIds"), me) ? State.str(p, "linkTelephone") : "报价后可见";
		}
		if (viewer != null && contains(State.arr(p, "authUserIds"), me)) {
			return State.str(p, "linkTelephone");
		}
		for (JsonObject c : state.where("conversations", "purchaseId", State.num(p, "id"))) {
			if (State.num(c, "type") == 1 && State.num(c, "sponsorId") == me && State.bool(c, "contactAuth")) {
				return State.str(p, "linkTelephone");
			}
		}
		return "授权后可见";
	}

	private static boolean contains(JsonArray ids, int id) {
		for (JsonElement e : ids) {
			if (e.isJsonPrimitive() && e.getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	private JsonObject tag(String id) {
		for (JsonObject t : state.table("purchaseTags")) {
			if (State.str(t, "id").equals(id)) {
				return StubServer.obj("id", id, "name", State.str(t, "name"));
			}
		}
		return null;
	}

	// ---- rules ---------------------------------------------------------------------------------

	private static boolean isMine(JsonObject p, JsonObject u) {
		return u != null && State.num(p, "purchaserId") == State.num(u, "userId");
	}

	/** The caller's purchase named by ?id, or null. */
	private JsonObject mine(StubServer.Req r, JsonObject u) {
		JsonObject p = state.find("purchases", "id", r.intParam("id", 0));
		return p != null && isMine(p, u) ? p : null;
	}

	/** 1 采购中, 2 停止采购, 3 已过期: a stored 1 reads 3 once the end time has passed. */
	private static int status(JsonObject p) {
		int st = State.num(p, "purchaseStatus");
		return st == 1 && isPast(p) ? 3 : st;
	}

	private static boolean isPast(JsonObject p) {
		String end = State.str(p, "endTime");
		return !end.isEmpty() && end.compareTo(State.now()) < 0;
	}

	/** Approved and 采购中 (not past its end): listed in searches, open for quotes; CatalogApi and TalkApi ask it too. */
	static boolean isOpen(JsonObject p) {
		return State.num(p, "auditStatus") == 1 && status(p) == 1;
	}

	private boolean inCategory(JsonObject p, int categoryId) {
		for (JsonElement e : State.arr(p, "purchaseDetail")) {
			String path = "|" + categoryPath(State.num(e.getAsJsonObject(), "categoryId")) + "|";
			if (path.contains("|" + categoryId + "|")) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(JsonObject p, String keywords) {
		if (State.str(p, "title").contains(keywords)) {
			return true;
		}
		for (JsonElement e : State.arr(p, "purchaseDetail")) {
			if (State.str(e.getAsJsonObject(), "productName").contains(keywords)) {
				return true;
			}
		}
		return false;
	}

	/** The category's ids from the top level down, "|"-joined; "" for an unknown id. */
	private String categoryPath(int categoryId) {
		String path = "";
		JsonObject c = state.find("categories", "id", categoryId);
		while (c != null) {
			path = path.isEmpty() ? String.valueOf(State.num(c, "id")) : State.num(c, "id") + "|" + path;
			int father = State.num(c, "fatherId");
			c = father == 0 ? null : state.find("categories", "id", father);
		}
		return path;
	}
}
