// Part of stubs/server, the replacement of the app's backend: the paths of membership and deposit: plans, VIP details, payment order ids.
//
// Table "vipServices" (seed; read only). What service/list offers (VipPriceEntity):
//   id     int     1 standard plan (vipLevel 1), 9 high plan (vipLevel 9), 8 deposit (交易保证金) of the
//                  standard plan, 10 deposit of the high plan
//   name   String
//   price  double  元; a plan runs one year
// Table "vipMembers" (seed; owned here). The membership of a user, none = no record (vipLevel 0):
//   userId     int      users.userId
//   vipLevel   int      1 or 9, the plan bought
//   isMargin   boolean  the deposit is paid
//   beginTime, endTime  "yyyy-MM-dd HH:mm:ss"
// A user's users.information.isVip (the account part) says the same as having a record here.
// Table "vipOrders" (owned here). vip/getorderid records each payment it starts:
//   orderId String, userId int, ids String ("1", "9,10", "8" ...), type int (1 Alipay, 2 WeChat),
//   amount double (computed here, never taken from the app), paid boolean, createTime String.
// No path sets paid: the payment services are billing stand-ins that never report a payment, so no
// path here makes anyone a member or marks a deposit paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class VipApi {
	private VipApi() {
	}

	/** Plan ids and the deposit id that goes with each. */
	static final int LOW = 1;
	static final int HIGH = 9;
	static final int LOW_MARGIN = 8;
	static final int HIGH_MARGIN = 10;

	static void register(StubServer s) {
		s.rest("service/list", r -> services(s, r));
		s.rest("user/UserVipDetails", r -> details(s, r));
		s.rest("vip/getorderid", r -> orderId(s, r));
	}

	/** GET service/list → VipPriceListResponse: the plans and deposits of the seed. */
	private static StubServer.Answer services(StubServer s, StubServer.Req r) {
		JsonArray data = new JsonArray();
		for (JsonObject v : s.state.table("vipServices")) {
			data.add(StubServer.obj("id", State.num(v, "id"), "name", State.str(v, "name"), "price", price(v)));
		}
		return StubServer.ok(data);
	}

	/** GET user/UserVipDetails (usertoken) → UserVipResponse of the caller. */
	private static StubServer.Answer details(StubServer s, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		return StubServer.ok(vipEntity(s.state, State.num(u, "userId"), new Date()));
	}

	/**
	 * The membership as UserVipEntity. The deductions are what an upgrade from the standard to the high
	 * plan takes off: the unused part of the standard plan (its price times the whole days left over 365,
	 * never more than the price) and the paid standard deposit.
	 */
	static JsonObject vipEntity(State state, int userId, Date now) {
		JsonObject m = state.find("vipMembers", "userId", userId);
		JsonObject e = new JsonObject();
		int level = State.num(m, "vipLevel");
		boolean margin = State.bool(m, "isMargin");
		e.addProperty("vipLevel", level);
		e.addProperty("isMargin", margin);
		e.addProperty("beginTime", State.str(m, "beginTime"));
		e.addProperty("endTime", State.str(m, "endTime"));
		double vipDeduction = 0;
		double marginDeduction = 0;
		if (level == LOW) {
			double daysLeft = 0;
			try {
				Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(State.str(m, "endTime"));
				daysLeft = Math.max(0, Math.floor((end.getTime() - now.getTime()) / 86400000.0));
			} catch (ParseException ex) {
				daysLeft = 0;
			}
			double price = price(state.find("vipServices", "id", LOW));
			vipDeduction = State.money(Math.min(price, price * daysLeft / 365));
			marginDeduction = margin ? price(state.find("vipServices", "id", LOW_MARGIN)) : 0;
		}
		e.addProperty("vipDeduction", vipDeduction);
		e.addProperty("marginDeduction", marginDeduction);
		return e;
	}

	/**
	 * GET vip/getorderid ?ids ("plan", "plan,deposit" or "deposit")&type (1 Alipay, 2 WeChat) (usertoken) →
	 * OrderidResponse: a payment of the amount computed here, recorded unpaid in "vipOrders".
	 */
	private static StubServer.Answer orderId(StubServer s, StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int type = r.intParam("type", 0);
		if (type != 1 && type != 2) {
			return StubServer.fail("请选择支付方式");
		}
		int userId = State.num(u, "userId");
		JsonObject member = vipEntity(s.state, userId, new Date());
		int level = State.num(member, "vipLevel");
		int plan = 0;
		int deposit = 0;
		for (String part : r.param("ids").split(",")) {
			int id;
			try {
				id = Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				return StubServer.fail("所购服务不存在");
			}
			if ((id == LOW || id == HIGH) && plan == 0) {
				plan = id;
			} else if ((id == LOW_MARGIN || id == HIGH_MARGIN) && deposit == 0) {
				deposit = id;
			} else {
				return StubServer.fail("所购服务不存在");
			}
		}
		if (plan == LOW && level == HIGH) {
			return StubServer.fail("您已是高级会员，无需购买标准会员");
		}
		if (deposit != 0) {
			if (State.bool(member, "isMargin")) {
				return StubServer.fail("您已缴纳交易保证金");
			}
			int forLevel = plan != 0 ? plan : level;
			if (forLevel == 0 || deposit != (forLevel == HIGH ? HIGH_MARGIN : LOW_MARGIN)) {
				return StubServer.fail("交易保证金与会员等级不符");
			}
		}
		double amount = 0;
		if (plan != 0) {
			amount += price(s.state.find("vipServices", "id", plan));
			if (plan == HIGH && level == LOW) {
				amount -= member.get("vipDeduction").getAsDouble() + member.get("marginDeduction").getAsDouble();
			}
		}
		if (deposit != 0) {
			amount += price(s.state.find("vipServices", "id", deposit));
		}
		amount = State.money(Math.max(0, amount));

		List<JsonObject> orders = s.state.table("vipOrders");
		String now = State.now();
		String orderId = "VIP" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())
				+ String.format(Locale.ROOT, "%06d", orders.size() + 1);
		JsonObject o = StubServer.obj("orderId", orderId, "userId", userId, "ids", (plan != 0 ? plan + "" : "")
				+ (plan != 0 && deposit != 0 ? "," : "") + (deposit != 0 ? deposit + "" : ""), "type", type,
				"amount", amount, "paid", false, "createTime", now);
		orders.add(o);

		JsonObject d = new JsonObject();
		d.addProperty("orderId", orderId);
		d.addProperty("amount", String.format(Locale.ROOT, "%.2f", amount));
		d.addProperty("prePayId", type == 2 ? "wx" + hex(orderId + userId).substring(0, 24) : "");
		d.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
		d.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		d.addProperty("sign", hex(State.str(d, "orderId") + State.str(d, "amount") + State.str(d, "prePayId")
				+ State.str(d, "nonceStr") + State.str(d, "timeStamp")).toUpperCase(Locale.ROOT));
		return StubServer.ok(d);
	}

	private static double price(JsonObject v) {
		return v != null && v.has("price") ? v.get("price").getAsDouble() : 0;
	}

	private static String hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : digest) {
				b.append(String.format(Locale.ROOT, "%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
