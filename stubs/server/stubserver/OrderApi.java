// Part of stubs/server, the replacement of the app's backend: the paths of orders: my orders, details, cancel, confirm, small orders, ship, receipt.
//
// TABLE "orders" (seed.json; owned here). One record per order, its fields named as the app's
// MyOrderDetailsEntity reads them, so a record (minus the server-only fields) is the entity:
//   id (long)            order number
//   orderdate            "yyyy-MM-dd HH:mm:ss" of creation
//   ordertype            1 an order of a contract (GetProcurement), 6 a small order (GetCreateSmallOrder)
//   orderstatus          see STATUS below
//   userid, username     the buyer (users.userId / users.userName)
//   sellerId             server only: the seller's users.userId (every ownership check uses it)
//   shopid, shopname     the seller's shop (table "shops": its id and shopName)
//   addressId            server only: the addresses.id that was attached (0 none)
//   shipto, cellphone, regionid, regionfullname, address
//                        the receiver, copied from the attached address; shipto "" = no address yet
//   orderiteminfo        [{productId (server only: goods.id, 0 if none), productname, quantity (int), unit,
//                          saleprice (double), thumbnailsurl}]; the app reads item 0
//   producttotalamount, freight, ordertotalamount (doubles; ordertotalamount = product total + freight)
//   agreementId, agreementStatus   the linked contract (table of the contracts part) and its state (0 none;
//                        agreement states 1..8 as ContractEntity.agreementstate)
//   invoicetype (0 none, 1 personal, 2 company), invoicetitle, userRemark   (small orders, set by SaveOrder)
//   paydate              set when the order is paid
//   expresscompanyname, shipordernumber   set by shipping
//   updateprice          true once the seller changed the price
//
// STATUS (orderstatus): 1 unpaid, 2 paid / not sent, 3 sent / not received, 4 cancelled, 5 received (done),
// 10 no contract yet, 11 contract being negotiated.
// How the paths move them (every action is checked against the caller: buyer = userid, seller = sellerId):
//   order/GetCreateSmallOrder       new small order (ordertype 6) at 1, no address yet
//   order/GetCloseOrder             1, 10, 11 → 4 (buyer or seller); a linked contract's agreementStatus → 8
//   order/GetUpdateAdress           attaches an address at 1 (buyer); the status stays 1
//   POST order/SaveOrder            small order at 1: address, invoice, remark (buyer); stays 1
//   order/GetUpdatePirce            changes the price at 1 (seller); stays 1
//   order/GetPayOrder               at 1 with an address (buyer): records a payment in table "orderPayments"
//                                   {tradeNo, orderId, type (1 Alipay, 2 WeChat), amount, paid:false, createTime}
//                                   and answers it; the order stays 1
//   1 → 2 only when a recorded payment is reported paid (paymentReceived below). No path does that: the
//                                   payment services here are billing stand-ins that never report a payment.
//   order/GetConfirmSendGood        2 → 3 (seller), with courier and number
//   Order/GetRequestGood            3 → 5 (buyer)
// Contracts (the contracts part, ContractApi): order/GetProcurement creates or reuses an order at 10
// (ordertype 1, fields as above, sellerId = the goods' owner); starting a contract links it
// (agreementId, agreementStatus) and moves the order 10 → 11; its agreement states are mirrored into
// agreementStatus; both signing (agreement state 7) moves it 11 → 1. Those writes go straight to this table.
// Seeded orders 1001 (1), 1002 (2), 1003 (3), 1007 (5) name agreementId 1, 2, 3, 5 and 1005 (11) names 4:
// the contracts part may seed agreements with those ids for those orders.
//
// TABLE "couriers": {id, name} — Order/GetCouriers lists them (ExpressCompanyEntity.name).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

public final class OrderApi {
	private OrderApi() {
	}

	static void register(StubServer s) {
		State st = s.state;
		s.rest("order/GetOrderList", r -> list(st, r));
		s.rest("order/GetOrderDetail", r -> detail(st, r));
		s.rest("order/GetCloseOrder", r -> close(st, r));
		s.rest("order/GetUpdateAdress", r -> attachAddress(st, r));
		s.rest("order/GetCreateSmallOrder", r -> createSmallOrder(st, r));
		s.rest("order/SaveOrder", r -> saveSmallOrder(st, r));
		s.rest("order/GetPayOrder", r -> pay(st, r));
		s.rest("order/GetUpdatePirce", r -> updatePrice(st, r));
		s.rest("Order/GetCouriers", r -> couriers(st));
		s.rest("order/GetConfirmSendGood", r -> ship(st, r));
		s.rest("Order/GetRequestGood", r -> receive(st, r));
	}

	/**
	 * The payment service's report that the order's payment went through: the payment is recorded as
	 * paid and the order moves 1 → 2. Nothing in the app or the paths calls it (the billing stand-ins never
	 * report a payment); a test calls it to have a paid order. False when the order is not unpaid.
	 */
	public static boolean paymentReceived(StubServer s, long orderId) {
		synchronized (s.state) {
			JsonObject o = order(s.state, orderId);
			if (o == null || State.num(o, "orderstatus") != 1) {
				return false;
			}
			JsonObject payment = null;
			for (JsonObject p : s.state.table("orderPayments")) {
				if (p.get("orderId").getAsLong() == orderId && !State.bool(p, "paid")) {
					payment = p;
				}
			}
			if (payment == null) {
				payment = newPayment(s.state, o, 0);
			}
			payment.addProperty("paid", true);
			o.addProperty("orderstatus", 2);
			o.addProperty("paydate", State.now());
			return true;
		}
	}

	// ---- lists and details ---------------------------------------------------------------------

	/** GET order/GetOrderList ?pageIndex&pageSize&status(0 all,1,2,3)&type(0 buyer,1 seller) → MyOrderResponse. */
	private static StubServer.Answer list(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int me = State.num(u, "userId");
		String mine = r.intParam("type", 0) == 1 ? "sellerId" : "userid";
		int status = r.intParam("status", 0);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject o : st.table("orders")) {
			if (State.num(o, mine) == me && (status == 0 || State.num(o, "orderstatus") == status)) {
				all.add(o);
			}
		}
		all.sort((a, b) -> {
			int c = State.str(b, "orderdate").compareTo(State.str(a, "orderdate"));
			return c != 0 ? c : Long.compare(id(b), id(a));
		});
		int pageIndex = Math.max(1, r.intParam("pageIndex", 1));
		int pageSize = r.intParam("pageSize", 10);
		if (pageSize < 1) {
			pageSize = 10;
		}
		JsonArray models = new JsonArray();
		for (JsonObject o : StubServer.page(all, pageIndex, pageSize)) {
			models.add(entity(o));
		}
		return ok(StubServer.pageData(all.size(), pageIndex, pageSize, models));
	}

	/** GET order/GetOrderDetail ?id → MyOrderDetailsResponse (buyer or seller only). */
	private static StubServer.Answer detail(State st, StubServer.Req r) {
		return onOrder(st, r, "id", (o, u) -> isBuyer(o, u) || isSeller(o, u), (u, o) -> ok(entity(o)));
	}

	// ---- actions -------------------------------------------------------------------------------

	/** GET order/GetCloseOrder ?id&userName&isPurchaser → BaseResponse; 1, 10, 11 → 4. */
	private static StubServer.Answer close(State st, StubServer.Req r) {
		boolean asBuyer = "true".equalsIgnoreCase(r.param("isPurchaser"));
		return onOrder(st, r, "id", asBuyer ? OrderApi::isBuyer : OrderApi::isSeller, (u, o) -> {
			int status = State.num(o, "orderstatus");
			if (status != 1 && status != 10 && status != 11) {
				return fail("该订单当前不能取消");
			}
			o.addProperty("orderstatus", 4);
			if (State.num(o, "agreementId") != 0) {
				o.addProperty("agreementStatus", 8);
			}
			return ok(null, "订单已取消");
		});
	}

	/** GET order/GetUpdateAdress ?orderId&addressId&userName → BaseResponse; the buyer's address goes on an unpaid order. */
	private static StubServer.Answer attachAddress(State st, StubServer.Req r) {
		return onOrder(st, r, "orderId", OrderApi::isBuyer, (u, o) -> {
			if (State.num(o, "orderstatus") != 1) {
				return fail("该订单当前不能修改收货地址");
			}
			JsonObject a = address(st, u, r.intParam("addressId", 0));
			if (a == null) {
				return fail("请选择收货地址");
			}
			putAddress(st, o, a);
			return ok(null, "保存成功");
		});
	}

	/** GET order/GetCreateSmallOrder ?productid&Num&platform → CreateSmallOrderResponse: a new small order at 1. */
	private static StubServer.Answer createSmallOrder(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject g = st.find("goods", "id", r.intParam("productid", 0));
		if (g == null || !CatalogApi.isListed(g)) {
			return fail("该产品不存在或已下架");
		}
		if (!State.bool(g, "isSmallTrade")) {
			return fail("该产品不支持立即下单");
		}
		if (State.num(g, "userId") == State.num(u, "userId")) {
			return fail("不能购买自己的产品");
		}
		int num = r.intParam("Num", 0);
		JsonArray tiers = State.arr(g, "priceRange");
		if (tiers.size() == 0 || num < tiers.get(0).getAsJsonObject().get("minRange").getAsDouble()) {
			return fail("购买数量不能少于最小起批数量！");
		}
		if (num > g.get("stock").getAsLong()) {
			return fail("购买数量不能超过库存量！");
		}
		double price = 0;
		for (JsonElement t : tiers) {
			if (num >= t.getAsJsonObject().get("minRange").getAsDouble()) {
				price = t.getAsJsonObject().get("price").getAsDouble();
			}
		}
		if (price <= 0) {
			return fail("该产品价格面议，请先询价");
		}
		JsonObject o = newOrder(st, u, g, num, price, 6, 1);
		return ok(entity(o), "下单成功");
	}

	/** A new order of one product at its tier price, in the shape documented above. */
	static JsonObject newOrder(State st, JsonObject u, JsonObject g, int num, double price, int ordertype, int orderstatus) {
		JsonObject seller = st.userById(State.num(g, "userId"));
		String shopName = State.str(g, "shopName").isEmpty() ? State.str(g, "companyName") : State.str(g, "shopName");
		String images = State.str(g, "images");
		double total = State.money(price * num);

		JsonObject item = new JsonObject();
		item.addProperty("productId", State.num(g, "id"));
		item.addProperty("productname", State.str(g, "title"));
		item.addProperty("quantity", num);
		item.addProperty("unit", State.str(g, "unit"));
		item.addProperty("saleprice", price);
		item.addProperty("thumbnailsurl", images.split(";")[0]);
		JsonArray items = new JsonArray();
		items.add(item);

		JsonObject o = new JsonObject();
		o.addProperty("id", st.nextId("orders", "id"));
		o.addProperty("orderdate", State.now());
		o.addProperty("ordertype", ordertype);
		o.addProperty("orderstatus", orderstatus);
		o.addProperty("userid", State.num(u, "userId"));
		o.addProperty("username", State.str(u, "userName"));
		o.addProperty("sellerId", State.num(g, "userId"));
		o.addProperty("shopid", State.num(g, "shopId"));
		o.addProperty("shopname", shopName.isEmpty() ? State.str(seller, "userName") : shopName);
		o.addProperty("addressId", 0);
		o.addProperty("shipto", "");
		o.addProperty("cellphone", "");
		o.addProperty("regionid", 0);
		o.addProperty("regionfullname", "");
		o.addProperty("address", "");
		o.add("orderiteminfo", items);
		o.addProperty("producttotalamount", total);
		o.addProperty("freight", 0);
		o.addProperty("ordertotalamount", total);
		o.addProperty("agreementId", 0);
		o.addProperty("agreementStatus", 0);
		o.addProperty("invoicetype", 0);
		o.addProperty("invoicetitle", "");
		o.addProperty("userRemark", "");
		o.addProperty("paydate", "");
		o.addProperty("expresscompanyname", "");
		o.addProperty("shipordernumber", "");
		o.addProperty("updateprice", false);
		st.table("orders").add(o);
		return o;
	}

	/** POST order/SaveOrder {orderId, shipId, invoiceType "0"|"1"|"2", invoiceTitle, remark} → BaseResponse. */
	private static StubServer.Answer saveSmallOrder(State st, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject body = r.json();
		if (body == null) {
			return fail("请求数据有误");
		}
		JsonObject o = order(st, body.has("orderId") ? body.get("orderId").getAsLong() : 0);
		if (o == null || !isBuyer(o, u) || State.num(o, "ordertype") != 6) {
			return fail("该订单不存在");
		}
		if (State.num(o, "orderstatus") != 1) {
			return fail("该订单已付款或已关闭");
		}
		JsonObject a = address(st, u, intOf(State.str(body, "shipId")));
		if (a == null) {
			return fail("请选择收货地址");
		}
		int invoiceType = intOf(State.str(body, "invoiceType"));
		String invoiceTitle = State.str(body, "invoiceTitle").trim();
		if (invoiceType < 0 || invoiceType > 2) {
			return fail("发票类型有误");
		}
		if (invoiceType == 2 && invoiceTitle.isEmpty()) {
			return fail("请输入公司名称");
		}
		putAddress(st, o, a);
		o.addProperty("invoicetype", invoiceType);
		o.addProperty("invoicetitle", invoiceType == 2 ? invoiceTitle : "");
		o.addProperty("userRemark", State.str(body, "remark"));
		return ok(null, "订单已保存");
	}

	/**
	 * GET order/GetPayOrder ?orderId&type(1 Alipay, 2 WeChat) → OrderidResponse: the payment the server
	 * places for the order's own total; recorded unpaid, the order stays 1.
	 */
	private static StubServer.Answer pay(State st, StubServer.Req r) {
		return onOrder(st, r, "orderId", OrderApi::isBuyer, (u, o) -> {
			if (State.num(o, "orderstatus") != 1) {
				return fail("该订单不是待付款状态");
			}
			if (State.str(o, "shipto").isEmpty()) {
				return fail("请先填写收货地址");
			}
			int type = r.intParam("type", 0);
			if (type != 1 && type != 2) {
				return fail("请选择支付方式");
			}
			JsonObject p = newPayment(st, o, type);
			JsonObject d = new JsonObject();
			d.addProperty("orderId", State.str(p, "tradeNo"));
			d.addProperty("amount", State.str(p, "amount"));
			d.addProperty("prePayId", type == 2 ? "wx" + hex(State.str(p, "tradeNo")).substring(0, 24) : "");
			d.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
			d.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			d.addProperty("sign", hex(State.str(d, "orderId") + State.str(d, "amount") + State.str(d, "prePayId")
					+ State.str(d, "nonceStr") + State.str(d, "timeStamp")).toUpperCase(Locale.ROOT));
			return ok(d);
		});
	}

	/** GET order/GetUpdatePirce ?id&price → BaseResponse; the seller sets a new total on an unpaid order. */
	private static StubServer.Answer updatePrice(State st, StubServer.Req r) {
		return onOrder(st, r, "id", OrderApi::isSeller, (u, o) -> {
			if (State.num(o, "orderstatus") != 1) {
				return fail("该订单当前不能修改价格");
			}
			double price;
			try {
				price = Double.parseDouble(r.param("price").trim());
			} catch (NumberFormatException e) {
				price = 0;
			}
			if (price <= 0) {
				return fail("请输入正确的价格");
			}
			o.addProperty("producttotalamount", State.money(price));
			o.addProperty("ordertotalamount", State.money(price + o.get("freight").getAsDouble()));
			o.addProperty("updateprice", true);
			return ok(null, "修改价格成功");
		});
	}

	/** GET Order/GetCouriers → ExpressCompanyResponse: [{id, name}]. */
	private static StubServer.Answer couriers(State st) {
		JsonArray data = new JsonArray();
		for (JsonObject c : st.table("couriers")) {
			data.add(c.deepCopy());
		}
		return ok(data);
	}

	/** GET order/GetConfirmSendGood ?id&sellname&companyname&shipordernumber → BaseResponse; 2 → 3 (seller). */
	private static StubServer.Answer ship(State st, StubServer.Req r) {
		return onOrder(st, r, "id", OrderApi::isSeller, (u, o) -> {
			if (State.num(o, "orderstatus") != 2) {
				return fail("该订单不是待发货状态");
			}
			String company = r.param("companyname").trim();
			boolean known = false;
			for (JsonObject c : st.table("couriers")) {
				known |= State.str(c, "name").equals(company);
			}
			if (!known) {
				return fail("请选择物流公司");
			}
			String number = r.param("shipordernumber").trim();
			if (number.isEmpty()) {
				return fail("请填写物流单号");
			}
			o.addProperty("expresscompanyname", company);
			o.addProperty("shipordernumber", number);
			o.addProperty("orderstatus", 3);
			return ok(null, "发货成功");
		});
	}

	/** GET Order/GetRequestGood ?id&username → BaseResponse; 3 → 5 (buyer). */
	private static StubServer.Answer receive(State st, StubServer.Req r) {
		return onOrder(st, r, "id", OrderApi::isBuyer, (u, o) -> {
			if (State.num(o, "orderstatus") != 3) {
				return fail("该订单不是待收货状态");
			}
			o.addProperty("orderstatus", 5);
			return ok(null, "已确认收货");
		});
	}

	// ---- helpers -------------------------------------------------------------------------------

	/**
	 * The frame of a path on one order: the caller must be logged in (else notLoggedIn) and party(order, caller)
	 * to the order whose id is in ?idParam (else 该订单不存在); then the job answers for the caller and the order.
	 */
	private static StubServer.Answer onOrder(State st, StubServer.Req r, String idParam,
			BiPredicate<JsonObject, JsonObject> party, BiFunction<JsonObject, JsonObject, StubServer.Answer> job) {
		return StubServer.onOwn(r, u -> {
			JsonObject o = order(st, longParam(r, idParam));
			return o != null && party.test(o, u) ? o : null;
		}, "该订单不存在", job);
	}

	static JsonObject order(State st, long id) {
		for (JsonObject o : st.table("orders")) {
			if (id(o) == id) {
				return o;
			}
		}
		return null;
	}

	private static long id(JsonObject o) {
		return o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsLong() : 0;
	}

	private static boolean isBuyer(JsonObject o, JsonObject u) {
		return State.num(o, "userid") == State.num(u, "userId");
	}

	private static boolean isSeller(JsonObject o, JsonObject u) {
		return State.num(o, "sellerId") == State.num(u, "userId");
	}

	/** The order as MyOrderDetailsEntity: the record without its server-only fields. */
	private static JsonObject entity(JsonObject o) {
		JsonObject e = o.deepCopy();
		e.remove("sellerId");
		e.remove("addressId");
		return e;
	}

	/** The caller's address record with this id (table "addresses"), or null. */
	private static JsonObject address(State st, JsonObject u, int addressId) {
		JsonObject a = st.find("addresses", "id", addressId);
		return a != null && State.num(a, "userId") == State.num(u, "userId") ? a : null;
	}

	/** Copies the receiver of an address record onto the order. */
	private static void putAddress(State st, JsonObject o, JsonObject a) {
		int regionId = State.num(a, "regionId");
		String region = State.str(a, "regionFullName");
		o.addProperty("addressId", State.num(a, "id"));
		o.addProperty("shipto", State.str(a, "shipTo"));
		o.addProperty("cellphone", State.str(a, "phone"));
		o.addProperty("regionid", regionId);
		o.addProperty("regionfullname", region.isEmpty() ? st.regionName(regionId) : region);
		o.addProperty("address", State.str(a, "address"));
	}

	private static JsonObject newPayment(State st, JsonObject o, int type) {
		int n = st.table("orderPayments").size() + 1;
		JsonObject p = new JsonObject();
		p.addProperty("tradeNo", id(o) + String.format(Locale.ROOT, "%04d", n));
		p.addProperty("orderId", id(o));
		p.addProperty("type", type);
		p.addProperty("amount", String.format(Locale.ROOT, "%.2f", o.get("ordertotalamount").getAsDouble()));
		p.addProperty("paid", false);
		p.addProperty("createTime", State.now());
		st.table("orderPayments").add(p);
		return p;
	}

	private static long longParam(StubServer.Req r, String name) {
		try {
			return Long.parseLong(r.param(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String hex(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format(Locale.ROOT, "%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
