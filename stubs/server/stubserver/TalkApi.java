// Part of stubs/server, the replacement of the app's backend: the paths of talk: the quote and inquiry chat, bargaining lists, message settings, pushed messages.
//
// Table "conversations" (owned here). One record per chat between two users about one subject:
//   id              int     the chat id (ChatActivity's chat_subject_id, InquiryMessageEntity.id)
//   type            int     1 a quote on a purchase (sponsor = the supplier, receiver = the purchaser),
//                           2 an inquiry on goods (sponsor = the buyer, receiver = the seller)
//   sponsorId       int     users.userId of the one who started it
//   receiverId      int     users.userId of the other party (purchases.purchaserId / goods.userId)
//   purchaseId      int     purchases.id of the subject (type 1), else 0
//   productId       int     goods.id of the subject (type 2), else 0
//   title           String  the subject's title, copied when the chat starts
//   createTime, lastReplayTime  String "yyyy-MM-dd HH:mm:ss"
//   contactAuth     boolean optional: the purchaser allowed the supplier to see the contact
// A user has at most one chat per (type, subject) as sponsor: a reply with baseId 0 joins it.
// Starting a chat counts it on the subject: purchases.quoteCounts + 1 and the sponsor added to
// purchases.quoteUserIds (type 1), goods.inquiryCounts + 1 (type 2).
//
// Table "chatmessages" (owned here). One record per message:
//   id              int     the message id; larger = later
//   chatid          int     conversations.id
//   userId          int     users.userId of the sender
//   content         String  the text ("" for a card alone)
//   expand          String  a card as JSON text {title, type (1 purchase, 2 goods), createTime, id, image}, or null
//   replayTime      String  "yyyy-MM-dd HH:mm:ss"
//   isRead          boolean the other party has loaded it (InquiryQuote/History)
// Answered as InquiryHistoryBean: the record plus the chat's sponsorId and receiverId.
//
// Table "concerns" (owned here): {userId, purchaseId} — purchases a supplier followed from a pushed order.
//
// Pushed messages don't go through this server: the push service's stand-in (stubs/java
// com.tencent.android.tpush.XGPushManager.deliver) hands them to the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class TalkApi {
	private static final int PAGE_SIZE = 10;

	private final State state;

	private TalkApi(StubServer s) {
		this.state = s.state;
	}

	static void register(StubServer s) {
		TalkApi a = new TalkApi(s);
		s.rest("InquiryQuote/History", a::history);
		s.rest("InquiryQuote/Reply", a::reply);
		s.rest("InquiryQuote/List", a::list);
		s.rest("InquiryQuote/CheckConversation", a::checkConversation);
		s.rest("InquiryQuote/CheckContactAuth", a::checkContactAuth);
		s.rest("InquiryQuote/UnReadNum", a::unReadNum);
		s.rest("inquiryquote/allowquote4order", a::allowQuote4Order);
		s.rest("purchase/purchasequotes", a::purchaseQuotes);
		s.rest("purchase/concern", a::concern);
	}

	// ---- the chat ------------------------------------------------------------------------------

	/**
	 * GET InquiryQuote/History ?pageindex&pagesize&id&type (usertoken) → InquiryQuoteHistoryResponse: the
	 * messages of the caller's chat, newest first; the ones sent to the caller count as read from now on.
	 */
	private StubServer.Answer history(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int me = State.num(u, "userId");
		JsonObject c = state.find("conversations", "id", r.intParam("id", 0));
		if (c == null || !isParty(c, me)) {
			return StubServer.fail("该会话不存在");
		}
		List<JsonObject> messages = state.where("chatmessages", "chatid", State.num(c, "id"));
		messages.sort((a, b) -> State.num(b, "id") - State.num(a, "id"));
		int pageIndex = Math.max(1, r.intParam("pageindex", 1));
		int pageSize = r.intParam("pagesize", PAGE_SIZE);
		JsonArray data = new JsonArray();
		for (JsonObject m : StubServer.page(messages, pageIndex, pageSize < 1 ? PAGE_SIZE : pageSize)) {
			JsonObject bean = m.deepCopy();
			bean.addProperty("sponsorId", State.num(c, "sponsorId"));
			bean.addProperty("receiverId", State.num(c, "receiverId"));
			data.add(bean);
		}
		for (JsonObject m : messages) {
			if (State.num(m, "userId") != me) {
				m.addProperty("isRead", true);
			}
		}
		return StubServer.ok(data);
	}

	/**
	 * POST InquiryQuote/Reply (usertoken), body {replyType, baseId, content, productId, purchaseId} (the ids as
	 * text) → InquiryQuoteReplyResponse {data: the chat id}.
	 * baseId 0 starts the caller's chat on the subject, or joins the one the caller already has: type 1 on
	 * purchaseId, type 2 on productId; the other id, if set, is a card. In an existing chat (baseId) a set
	 * productId is a goods card and a set purchaseId a purchase card. A message needs text or a card.
	 */
	private StubServer.Answer reply(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject body = r.json();
		if (body == null) {
			return StubServer.fail("请求格式错误");
		}
		int me = State.num(u, "userId");
		int baseId = State.num(body, "baseId");
		int productId = (int) idOf(body, "productId");
		int purchaseId = (int) idOf(body, "purchaseId");
		String content = State.str(body, "content");
		JsonObject c;
		if (baseId != 0) {
			c = state.find("conversations", "id", baseId);
			if (c == null || !isParty(c, me)) {
				return StubServer.fail("该会话不存在");
			}
		} else {
			int type = State.num(body, "replyType");
			if (type != 1 && type != 2) {
				return StubServer.fail("会话类型错误");
			}
			int subject = type == 1 ? purchaseId : productId;
			c = sponsoredChat(me, type, subject);
			if (c == null) {
				JsonObject target = type == 1 ? state.find("purchases", "id", subject) : state.find("goods", "id", subject);
				if (target == null) {
					return StubServer.fail(type == 1 ? "该采购不存在" : "该产品不存在");
				}
				int owner = State.num(target, type == 1 ? "purchaserId" : "userId");
				if (owner == me) {
					return StubServer.fail(type == 1 ? "不能对自己发布的采购报价" : "不能对自己的产品询价");
				}
				c = startChat(type, me, owner, target);
			}
			// The subject's own id is no card.
			if (type == 1) {
				purchaseId = 0;
			} else {
				productId = 0;
			}
		}
		String expand = null;
		if (productId != 0) {
			JsonObject g = state.find("goods", "id", productId);
			if (g == null) {
				return StubServer.fail("该产品不存在");
			}
			String images = State.str(g, "images");
			expand = card(State.str(g, "title"), 2, productId, images.split(";")[0]);
		} else if (purchaseId != 0) {
			JsonObject p = state.find("purchases", "id", purchaseId);
			if (p == null) {
				return StubServer.fail("该采购不存在");
			}
			expand = card(State.str(p, "title"), 1, purchaseId, "");
		}
		if (content.trim().isEmpty() && expand == null) {
			return StubServer.fail("请输入内容");
		}
		String now = State.now();
		JsonObject m = new JsonObject();
		m.addProperty("id", state.nextId("chatmessages", "id"));
		m.addProperty("chatid", State.num(c, "id"));
		m.addProperty("userId", me);
		m.addProperty("content", content);
		m.addProperty("expand", expand);
		m.addProperty("replayTime", now);
		m.addProperty("isRead", false);
		state.table("chatmessages").add(m);
		c.addProperty("lastReplayTime", now);
		return StubServer.ok(new JsonPrimitive(State.num(c, "id")), "发送成功");
	}

	private JsonObject startChat(int type, int sponsor, int receiver, JsonObject target) {
		String now = State.now();
		JsonObject c = new JsonObject();
		c.addProperty("id", state.nextId("conversations", "id"));
		c.addProperty("type", type);
		c.addProperty("sponsorId", sponsor);
		c.addProperty("receiverId", receiver);
		c.addProperty("purchaseId", type == 1 ? State.num(target, "id") : 0);
		c.addProperty("productId", type == 2 ? State.num(target, "id") : 0);
		c.addProperty("title", State.str(target, "title"));
		c.addProperty("createTime", now);
		c.addProperty("lastReplayTime", now);
		state.table("conversations").add(c);
		if (type == 1) {
			target.addProperty("quoteCounts", State.num(target, "quoteCounts") + 1);
			JsonArray quoted = State.arr(target, "quoteUserIds");
			quoted.add(sponsor);
			target.add("quoteUserIds", quoted);
		} else {
			target.addProperty("inquiryCounts", State.num(target, "inquiryCounts") + 1);
		}
		return c;
	}

	private static String card(String title, int type, int id, String image) {
		JsonObject e = new JsonObject();
		e.addProperty("title", title);
		e.addProperty("type", type);
		e.addProperty("createTime", State.now());
		e.addProperty("id", id);
		e.addProperty("image", image);
		return e.toString();
	}

	/**
	 * GET InquiryQuote/CheckConversation ?id&type (usertoken) → InquiryQuoteCheckResponse {data: the id of the
	 * chat the caller started on that purchase (type 1) or product (type 2), else 0}.
	 */
	private StubServer.Answer checkConversation(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject c = sponsoredChat(State.num(u, "userId"), r.intParam("type", 1), r.intParam("id", 0));
		return StubServer.ok(new JsonPrimitive(c == null ? 0 : State.num(c, "id")));
	}

	/**
	 * GET InquiryQuote/CheckContactAuth ?id(chat)&type (usertoken) → CheckContactAuthResponse {data}: whether the
	 * other party may see the contact of the purchase in a quote chat (linkTypeShow 1 报价可见 and 3 公开 let every
	 * quoting supplier see it, 2 授权可见 only the ones allowed: purchases.authUserIds or the chat's contactAuth);
	 * an inquiry chat on goods hides nothing (true).
	 */
	private StubServer.Answer checkContactAuth(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject c = state.find("conversations", "id", r.intParam("id", 0));
		if (c == null || !isParty(c, State.num(u, "userId"))) {
			return StubServer.fail("该会话不存在");
		}
		boolean allowed = true;
		JsonObject p = State.num(c, "type") == 1 ? state.find("purchases", "id", State.num(c, "purchaseId")) : null;
		if (p != null && State.num(p, "linkTypeShow") == 2) {
			allowed = State.bool(c, "contactAuth") || contains(State.arr(p, "authUserIds"), State.num(c, "sponsorId"));
		}
		return StubServer.ok(new JsonPrimitive(allowed));
	}

	// ---- lists ---------------------------------------------------------------------------------

	/**
	 * GET InquiryQuote/List ?pageindex&pagesize&purchaseId&productId (usertoken) → InquiryQuoteRespones: the
	 * caller's chats (as either party), latest reply first; a non-zero purchaseId / productId keeps the chats
	 * on that subject. Each row shows the other party (headImage, sideName) and the caller's unread count.
	 */
	private StubServer.Answer list(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int me = State.num(u, "userId");
		int purchaseId = r.intParam("purchaseId", 0);
		int productId = r.intParam("productId", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : state.table("conversations")) {
			if (!isParty(c, me)) {
				continue;
			}
			if (purchaseId != 0 && State.num(c, "purchaseId") != purchaseId) {
				continue;
			}
			if (productId != 0 && State.num(c, "productId") != productId) {
				continue;
			}
			found.add(c);
		}
		found.sort((a, b) -> {
			int byTime = State.str(b, "lastReplayTime").compareTo(State.str(a, "lastReplayTime"));
			return byTime != 0 ? byTime : State.num(b, "id") - State.num(a, "id");
		});
		return StubServer.pageAnswer(r, found, PAGE_SIZE, c -> listRow(c, me));
	}

	/** A chat as a row of InquiryQuote/List for the caller me. */
	private JsonObject listRow(JsonObject c, int me) {
		JsonObject other = state.userById(State.num(c, "sponsorId") == me ? State.num(c, "receiverId") : State.num(c, "sponsorId"));
		JsonObject e = new JsonObject();
		e.addProperty("id", State.num(c, "id"));
		e.addProperty("type", State.num(c, "type"));
		e.addProperty("title", State.str(c, "title"));
		e.addProperty("createTime", State.str(c, "createTime"));
		e.addProperty("lastReplayTime", State.str(c, "lastReplayTime"));
		e.addProperty("headImage", State.str(other, "headImage"));
		e.addProperty("sideName", State.shownName(other));
		e.addProperty("sponsorId", State.num(c, "sponsorId"));
		e.addProperty("unReadNum", unread(c, me));
		return e;
	}

	/** GET InquiryQuote/UnReadNum (usertoken) → UnReadNumResponse {data: messages sent to the caller not yet loaded}. */
	private StubServer.Answer unReadNum(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int me = State.num(u, "userId");
		int count = 0;
		for (JsonObject c : state.table("conversations")) {
			if (isParty(c, me)) {
				count += unread(c, me);
			}
		}
		return StubServer.ok(new JsonPrimitive(count));
	}

	// ---- pushed purchase orders ------------------------------------------------------------------

	/**
	 * GET inquiryquote/allowquote4order ?purchaseId (usertoken) → CheckAllowQuoteResponse {data: {isAllowQuote,
	 * code, message}}: a pushed order may be quoted on by a 农采通 member (code 1 otherwise; a vipMembers record
	 * not ended, or without one information.isVip), not on one's own purchase (code 2), and only while the
	 * purchase is open (code 3).
	 */
	private StubServer.Answer allowQuote4Order(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject p = state.find("purchases", "id", r.intParam("purchaseId", 0));
		if (p == null) {
			return StubServer.fail("该采购不存在");
		}
		JsonObject info = State.info(u);
		int code = 0;
		String message = "";
		if (State.num(p, "purchaserId") == State.num(u, "userId")) {
			code = 2;
			message = "不能对自己发布的采购报价";
		} else if (!PurchaseApi.isOpen(p)) {
			code = 3;
			message = "该采购已停止，不能报价";
		} else if (!isMember(u, info)) {
			code = 1;
			message = "开通农采通会员后才能对委托采购报价，是否了解农采通？";
		}
		JsonObject e = new JsonObject();
		e.addProperty("isAllowQuote", code == 0);
		e.addProperty("code", code);
		e.addProperty("message", message);
		return StubServer.ok(e);
	}

	/** GET purchase/purchasequotes ?purchaseids (ids joined with ",") → PurchaseQuotesResponse [{purchaseId, quoteNum}]. */
	private StubServer.Answer purchaseQuotes(StubServer.Req r) {
		JsonArray data = new JsonArray();
		for (String id : r.param("purchaseids").split(",")) {
			JsonObject p;
			try {
				p = state.find("purchases", "id", Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				p = null;
			}
			if (p != null) {
				JsonObject q = new JsonObject();
				q.addProperty("purchaseId", State.num(p, "id"));
				q.addProperty("quoteNum", State.num(p, "quoteCounts"));
				data.add(q);
			}
		}
		if (data.size() == 0) {
			return StubServer.fail("该采购不存在");
		}
		return StubServer.ok(data);
	}

	/** GET purchase/concern ?purchseId (usertoken) → BaseResponse: the caller follows the purchase (once). */
	private StubServer.Answer concern(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int me = State.num(u, "userId");
		JsonObject p = state.find("purchases", "id", r.intParam("purchseId", 0));
		if (p == null) {
			return StubServer.fail("该采购不存在");
		}
		for (JsonObject c : state.where("concerns", "userId", me)) {
			if (State.num(c, "purchaseId") == State.num(p, "id")) {
				return StubServer.ok(new JsonPrimitive(true), "已关注");
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("userId", me);
		c.addProperty("purchaseId", State.num(p, "id"));
		state.table("concerns").add(c);
		return StubServer.ok(new JsonPrimitive(true), "关注成功");
	}

	// ---- helpers -------------------------------------------------------------------------------

	private JsonObject sponsoredChat(int sponsor, int type, int subject) {
		for (JsonObject c : state.table("conversations")) {
			int id = type == 1 ? State.num(c, "purchaseId") : State.num(c, "productId");
			if (State.num(c, "type") == type && id == subject && State.num(c, "sponsorId") == sponsor) {
				return c;
			}
		}
		return null;
	}

	private static boolean isParty(JsonObject c, int userId) {
		return State.num(c, "sponsorId") == userId || State.num(c, "receiverId") == userId;
	}

	private int unread(JsonObject c, int userId) {
		int n = 0;
		for (JsonObject m : state.where("chatmessages", "chatid", State.num(c, "id"))) {
			if (State.num(m, "userId") != userId && !State.bool(m, "isRead")) {
				n++;
			}
		}
		return n;
	}

	/** A 农采通 member: a vipMembers record (VipApi) not ended, or without one information.isVip. */
	private boolean isMember(JsonObject u, JsonObject info) {
		JsonObject member = state.find("vipMembers", "userId", State.num(u, "userId"));
		return member != null ? State.str(member, "endTime").compareTo(State.now()) >= 0 : State.bool(info, "isVip");
	}

	private static boolean contains(JsonArray ids, int id) {
		for (JsonElement e : ids) {
			if (!e.isJsonNull() && e.getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	/** A JSON id sent as text ("12") or as a number; 0 when absent or not a number. */
	private static long idOf(JsonObject body, String field) {
		try {
			return Long.parseLong(State.str(body, field).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
