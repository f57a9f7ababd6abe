// Part of stubs/server, the replacement of the app's backend: the paths of selling: publishing and editing products, my goods.
//
// Products are records of table "goods" in the shape CatalogApi.java describes at its top (that class owns the
// table and answers product/search, product/details, shop/ProductList from it); the paths here add, edit, list,
// take on and off sale and delete the caller's own records. Answers (GoodsEntity) are the record plus price (the
// lowest tier price above 0 as text, "面议" when none), isMyself and isFavorite, as CatalogApi answers them.
//
// The publish gate (product/AllowPublist, and product/Publish of a new product) answers from the caller's record in
// table "users":
//   201 no certificate: no authStatus entry with status 1     → the app offers certification
//   202 certified, but not a 农采通 member (information.isVip) → the app offers the membership page
//   0   both                                                  → the app opens the publish form
// Editing one's own product is not gated (the app's edit path has no gate either).
// The stub has no reviewers: every publish or edit is approved at once (auditStatus 2, auditReason ""); a new
// product goes on sale (saleStatus 1), an edited one keeps its saleStatus.
// On/off sale need auditStatus 2 and a saleStatus other than 5 (强制下架), as MyGoodsOperationDialog shows them.
//
// Table "goodsTags" (seed): {id String, name String}, the AttrTag names of res/raw/tags.xml TypeTag 0; the app
// sends tag ids joined with ",", stored as tags [{id,name}].
// getcatesbykeyword is the category keyword search of ProductCategoryChooseActivity (table "categories");
// getfourcategory, the fourth level, is answered by CatalogApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SellApi {
	private static final int PAGE_SIZE = 10;

	private final State state;

	private SellApi(StubServer s) {
		this.state = s.state;
	}

	static void register(StubServer s) {
		SellApi a = new SellApi(s);
		s.rest("product/AllowPublist", a::allowPublish);
		s.rest("product/Publish", a::publish);
		s.rest("product/myproducts", a::myProducts);
		s.rest("product/OnSale", a::onSale);
		s.rest("product/SaleOff", a::saleOff);
		s.rest("product/Delete", a::delete);
		s.rest("getcatesbykeyword", a::categoriesByKeyword);
	}

	// ---- the publish gate ----------------------------------------------------------------------

	/** 0 when the user may publish, else 201 (no certificate) or 202 (not a member). */
	static int publishGate(JsonObject u) {
		boolean certified = false;
		for (JsonElement e : State.arr(u, "authStatus")) {
			if (e.isJsonObject() && State.num(e.getAsJsonObject(), "status") == 1) {
				certified = true;
			}
		}
		if (!certified) {
			return 201;
		}
		return State.bool(State.info(u), "isVip") ? 0 : 202;
	}

	/** GET product/AllowPublist (usertoken) → AllowPublishResponse: data is the gate's code. */
	private StubServer.Answer allowPublish(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		return StubServer.ok(new JsonPrimitive(publishGate(u)));
	}

	// ---- publish and edit ----------------------------------------------------------------------

	/**
	 * POST product/Publish (usertoken) with {"description": html, "details": GoodsPublicBean as a JSON string} →
	 * BaseResponse. productId 0 adds a product (gated), otherwise the caller's product of that id is replaced.
	 */
	private StubServer.Answer publish(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject body = r.json();
		JsonObject d = body == null ? null : details(body.get("details"));
		if (d == null) {
			return StubServer.fail("提交的内容有误");
		}
		int userId = State.num(u, "userId");
		int productId = State.num(d, "productId");
		JsonObject g = null;
		if (productId != 0) {
			g = state.find("goods", "id", productId);
			if (g == null || State.num(g, "userId") != userId) {
				return StubServer.fail("该产品不存在");
			}
		} else {
			int gate = publishGate(u);
			if (gate == 201) {
				return StubServer.fail("认证通过后才能发布产品");
			} else if (gate == 202) {
				return StubServer.fail("开通农采通会员后才能发布产品");
			}
		}
		String title = State.str(d, "goodsName").trim();
		if (title.isEmpty()) {
			return StubServer.fail("请输入产品名称");
		}
		JsonObject category = state.find("categories", "id", State.num(d, "categoryId"));
		if (category == null || State.num(category, "level") < 3) {
			return StubServer.fail("请选择产品分类");
		}
		int regionId = State.num(d, "productRegion");
		String country = state.regionName(regionId);
		if (country.isEmpty()) {
			return StubServer.fail("请选择货源地区");
		}
		JsonArray tiers = tiers(State.arr(d, "priceRange"));
		if (tiers.size() == 0) {
			return StubServer.fail("请填写价格");
		}
		long stock;
		try {
			stock = Long.parseLong(State.str(d, "stock").trim());
		} catch (NumberFormatException e) {
			return StubServer.fail("请输入库存数量");
		}

		boolean added = g == null;
		if (added) {
			g = new JsonObject();
			g.addProperty("id", state.nextId("goods", "id"));
			g.addProperty("userId", userId);
		}
		JsonObject shop = state.find("shops", "userId", userId);
		g.addProperty("shopId", State.num(shop, "id"));
		g.addProperty("shopName", State.str(shop, "shopName"));
		g.addProperty("companyName", State.str(State.info(u), "companyName"));
		g.addProperty("categoryId", State.num(category, "id"));
		g.addProperty("categoryName", State.str(category, "name"));
		g.addProperty("categoryPath", categoryPath(category));
		g.addProperty("title", title);
		List<String> pics = new ArrayList<String>();
		for (JsonElement p : State.arr(d, "pic")) {
			if (p.isJsonPrimitive() && !p.getAsString().isEmpty()) {
				pics.add(p.getAsString());
			}
		}
		g.addProperty("images", String.join(";", pics));
		g.addProperty("unit", State.str(d, "measureUnit"));
		g.addProperty("stock", stock);
		g.addProperty("suttle", State.str(d, "suttle"));
		g.addProperty("suttleUnit", State.str(d, "suttleUnit"));
		g.add("priceRange", tiers);
		g.addProperty("regionId", regionId);
		g.addProperty("regionPath", state.regionPath(regionId));
		g.addProperty("country", country);
		g.addProperty("address", State.str(d, "productAddress"));
		g.addProperty("logisticsDescription", State.str(d, "logisticsDescription"));
		g.addProperty("expiryDateType", State.num(d, "expiryDateType"));
		g.addProperty("description", State.str(body, "description"));
		g.add("tags", tags(State.str(d, "tags")));
		g.addProperty("auditStatus", 2);
		g.addProperty("auditReason", "");
		if (added) {
			g.addProperty("saleStatus", 1);
			g.addProperty("vistiCounts", 0);
			g.addProperty("inquiryCounts", 0);
			g.addProperty("isSmallTrade", false);
			g.addProperty("supportOnlineBuy", false);
			g.addProperty("hasBreed", State.num(category, "level") == 4);
			g.addProperty("createTime", State.now());
			state.table("goods").add(g);
			return StubServer.ok(JsonNull.INSTANCE, "发布成功");
		}
		g.addProperty("hasBreed", State.num(category, "level") == 4);
		return StubServer.ok(JsonNull.INSTANCE, "保存成功");
	}

	/** The details field: a JSON string (as the app sends it) or an object. */
	private static JsonObject details(JsonElement e) {
		try {
			if (e != null && e.isJsonPrimitive()) {
				e = JsonParser.parseString(e.getAsString());
			}
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * The app's tiers [{MinRange,Price}] (strings, empty when left blank) as stored tiers {minRange, maxRange, price}
	 * ordered by minRange; a tier with both fields blank is left out, maxRange is one below the next tier's minRange
	 * (0 for the last: no upper bound), a blank price is 0 (面议).
	 */
	private static JsonArray tiers(JsonArray sent) {
		List<double[]> rows = new ArrayList<double[]>();
		for (JsonElement e : sent) {
			if (!e.isJsonObject()) {
				continue;
			}
			String min = State.str(e.getAsJsonObject(), "MinRange").trim();
			String price = State.str(e.getAsJsonObject(), "Price").trim();
			if (min.isEmpty() && price.isEmpty()) {
				continue;
			}
			try {
				rows.add(new double[] {min.isEmpty() ? 0 : Double.parseDouble(min), price.isEmpty() ? 0 : Double.parseDouble(price)});
			} catch (NumberFormatException ex) {
				return new JsonArray();
			}
		}
		Collections.sort(rows, (a, b) -> Double.compare(a[0], b[0]));
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size(); i++) {
			JsonObject t = new JsonObject();
			t.addProperty("minRange", number(rows.get(i)[0]));
			t.addProperty("maxRange", i + 1 < rows.size() ? number(Math.max(0, rows.get(i + 1)[0] - 1)) : 0);
			t.addProperty("price", number(rows.get(i)[1]));
			out.add(t);
		}
		return out;
	}

	private static Number number(double v) {
		return v == Math.rint(v) ? (Number) Long.valueOf((long) v) : (Number) Double.valueOf(v);
	}

	/** [{id,name}] of the goods tags whose ids are in the comma-joined list (unknown ids are left out). */
	private JsonArray tags(String joined) {
		JsonArray out = new JsonArray();
		for (String id : joined.split(",")) {
			for (JsonObject t : state.table("goodsTags")) {
				if (State.str(t, "id").equals(id.trim())) {
					out.add(StubServer.obj("id", State.str(t, "id"), "name", State.str(t, "name")));
				}
			}
		}
		return out;
	}

	/** The category ids from level 2 down to this one, "|"-joined: "1|101|10101". */
	private String categoryPath(JsonObject c) {
		String path = String.valueOf(State.num(c, "id"));
		JsonObject father = state.find("categories", "id", State.num(c, "fatherId"));
		while (father != null && State.num(father, "level") >= 2) {
			path = State.num(father, "id") + "|" + path;
			father = State.num(father, "level") == 2 ? null : state.find("categories", "id", State.num(father, "fatherId"));
		}
		return path;
	}

	// ---- my goods ------------------------------------------------------------------------------

	/**
	 * GET product/myproducts ?saleStatus&pageindex&pagesize (usertoken) → GoodsListResponse: the caller's goods,
	 * newest first. saleStatus -1 (or absent) all of them; 1 those on sale (approved and saleStatus 1, as a buyer
	 * sees them); another value those with that saleStatus.
	 */
	private StubServer.Answer myProducts(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		int saleStatus = r.intParam("saleStatus", -1);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : state.where("goods", "userId", State.num(u, "userId"))) {
			boolean fits = saleStatus == -1
					|| (saleStatus == 1 ? CatalogApi.isListed(g) : State.num(g, "saleStatus") == saleStatus);
			if (fits) {
				found.add(g);
			}
		}
		found.sort((a, b) -> State.num(b, "id") - State.num(a, "id"));
		return StubServer.pageAnswer(r, found, PAGE_SIZE, g -> CatalogApi.goodsEntity(state, g, u));
	}

	/** GET product/OnSale ?id (usertoken) → OnSaleResponse: the caller's approved product goes on sale. */
	private StubServer.Answer onSale(StubServer.Req r) {
		return setSaleStatus(r, 1, "上架");
	}

	/** GET product/SaleOff ?id (usertoken) → SaleOffResponse: the caller's approved product goes off sale. */
	private StubServer.Answer saleOff(StubServer.Req r) {
		return setSaleStatus(r, 2, "下架");
	}

	private StubServer.Answer setSaleStatus(StubServer.Req r, int saleStatus, String action) {
		return StubServer.onOwn(r, u -> mine(r, u), "该产品不存在", (u, g) -> {
			if (State.num(g, "auditStatus") != 2) {
				return StubServer.fail("审核通过后才能" + action);
			}
			if (State.num(g, "saleStatus") == 5) {
				return StubServer.fail("该产品已被强制下架，不能" + action);
			}
			g.addProperty("saleStatus", saleStatus);
			return StubServer.ok(JsonNull.INSTANCE, action + "成功");
		});
	}

	/** GET product/Delete ?id (usertoken) → DeleteResponse: the caller's product is removed. */
	private StubServer.Answer delete(StubServer.Req r) {
		return StubServer.onOwn(r, u -> mine(r, u), "该产品不存在", (u, g) -> {
			state.table("goods").remove(g);
			return StubServer.ok(JsonNull.INSTANCE, "删除成功");
		});
	}

	/** The caller's product named by ?id, or null. */
	private JsonObject mine(StubServer.Req r, JsonObject u) {
		JsonObject g = state.find("goods", "id", r.intParam("id", 0));
		return g != null && State.num(g, "userId") == State.num(u, "userId") ? g : null;
	}

	// ---- categories ----------------------------------------------------------------------------

	/**
	 * GET getcatesbykeyword ?Keywords&hasFourCategory → SearchCategoryResponse: the level-3 categories whose name
	 * holds the keyword, and with hasFourCategory=true the level-4 ones too, each with namePath ("蔬菜>叶菜类>白菜")
	 * and level; an empty keyword finds nothing.
	 */
	private StubServer.Answer categoriesByKeyword(StubServer.Req r) {
		String keyword = r.param("Keywords").trim();
		int deepest = "true".equals(r.param("hasFourCategory")) ? 4 : 3;
		JsonArray data = new JsonArray();
		for (JsonObject c : state.table("categories")) {
			int level = State.num(c, "level");
			if (keyword.isEmpty() || level < 3 || level > deepest || !State.str(c, "name").contains(keyword)) {
				continue;
			}
			String namePath = State.str(c, "name");
			JsonObject father = state.find("categories", "id", State.num(c, "fatherId"));
			while (father != null) {
				namePath = State.str(father, "name") + ">" + namePath;
				father = State.num(father, "level") <= 2 ? null : state.find("categories", "id", State.num(father, "fatherId"));
			}
			JsonObject e = CatalogApi.category(c);
			e.addProperty("namePath", namePath);
			e.add("bigImage", JsonNull.INSTANCE);
			data.add(e);
		}
		return StubServer.ok(data);
	}
}
