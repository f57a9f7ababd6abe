// Part of stubs/server, the replacement of the app's backend: the paths of browsing: categories, goods lists and search, goods detail, shops, suppliers and purchasers.
//
// Table "goods" (owned here; SellApi adds and edits records, StubServer.homePage lists them). One record per
// product, stored in the shape the app reads it (GoodsEntity), plus the seller's ids:
//   id                   int     the product's id (GoodsEntity.id)
//   userId               int     users.userId of the seller
//   shopId               int     shops.id of the seller's shop (the shop whose userId is the seller)
//   shopName             String  the shop's shopName (copied when published)
//   companyName          String  the seller's information.companyName (copied when published)
//   categoryId           int     categories id of the leaf (level 4, or 3) chosen when publishing
//   categoryName         String  that category's name
//   categoryPath         String  the category ids from level 2 down, "|"-joined: "1|101|10101"
//   title                String  product name (GoodsPublicBean.goodsName)
//   images               String  image URLs joined with ";" ("" for none; GoodsPublicBean.pic)
//   unit                 String  计量单位 (GoodsPublicBean.measureUnit)
//   stock                long    库存
//   suttle, suttleUnit   String  net weight and its unit for packaged units ("" when none)
//   priceRange           array   1-3 tiers {minRange float, maxRange float (0 = no upper bound), price float (0 = 面议)},
//                                ordered by minRange (GoodsPublicBean.priceRange {MinRange,Price} as numbers)
//   regionId             int     regions id of the source region (GoodsPublicBean.productRegion)
//   regionPath           String  region ids from the province down, ","-joined: "430000,430100,430104"
//   country              String  region names "湖南省 长沙市 岳麓区" (State.regionName(regionId))
//   address              String  货源地址 (GoodsPublicBean.productAddress)
//   logisticsDescription String  物流说明
//   expiryDateType       int     有效期类型 1-5
//   description          String  HTML 图文详情
//   tags                 array   [{id String, name String}] AttrTag ids/names of res/raw/tags.xml TypeTag 0
//                                (the app sends "101,301": keep the ids as strings, names from tags.xml)
//   auditStatus          int     1 审核中, 2 通过, other: 驳回 (auditReason says why)
//   auditReason          String
//   saleStatus           int     1 上架, 2 下架, 5 强制下架
//   vistiCounts          int     访问数 (product/details raises it when someone other than the seller views it)
//   inquiryCounts        int     询价数 (TalkApi may raise it when an inquiry chat starts)
//   isSmallTrade         boolean 小额交易 (立即下单)
//   supportOnlineBuy     boolean 支持在线采购 (合同)
//   hasBreed             boolean shows categoryName as 品种
//   createTime           String  "yyyy-MM-dd HH:mm:ss"
// Goods are searchable / listed in shops when auditStatus == 2 and saleStatus == 1.
// Answers (GoodsEntity) are the record plus: price (the lowest non-zero tier price as text: "1.2", "45"; "面议"
// when every tier is 0), isMyself (the caller is the seller), isFavorite (the caller has a record in table
// "favorites" {userId, goodsId}, owned here: product/favorite adds and removes it).
//
// Table "shops" (owned here). One record per seller (ShopEntity):
//   id                   int     the shop's id
//   userId               int     users.userId of the owner (one shop per user)
//   shopName             String
//   logo                 String  image URL ("" for none)
//   shopGrade            int     店铺等级
//   companyName          String  the owner's company
//   contactsName         String
//   contactsPhone        String
//   regionId             int     regions id
//   country              String  region names of regionId
//   companyAddress       String
//   description          String
//   tags                 array   [{id String, name String}] of tags.xml TypeTag 2
// Answers (ShopEntity) add productCount (listed goods of the shop) and inquiryCount (sum of their inquiryCounts).
//
// Table "topics" (owned here): the banners of a category page (topic/GetTopics): {id int, title String,
// image String (URL, "" shows the placeholder), url String, location int (3 = category page), categoryId int
// (categories id of level 2; 0 = every category)}.
//
// Table "categories" (seed): {id, name, level 2/3/4, fatherId, icon, description, bigImage}. Level-2 answers
// carry a non-null bigImage, level-3 and level-4 answers carry "bigImage": null (the app tells the levels
// apart that way).
//
// The goods detail's inquiry check (InquiryQuote/CheckConversation ?id&type=2) is TalkApi's, over its conversations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CatalogApi {
	private static final int PAGE_SIZE = 10;

	private final State state;

	private CatalogApi(StubServer s) {
		this.state = s.state;
	}

	static void register(StubServer s) {
		CatalogApi a = new CatalogApi(s);
		s.rest("getsecondcategory", a::secondCategories);
		s.rest("getthridcategory", a::thirdCategories);
		s.rest("getfourcategory", a::fourthCategories);
		s.rest("topic/GetTopics", a::topics);
		s.rest("product/search", a::search);
		s.rest("product/details", a::details);
		s.rest("product/favorite", a::favorite);
		s.rest("shop/Details", a::shopDetails);
		s.rest("shop/ProductList", a::shopProducts);
		s.rest("shop/Recommended", a::shopRecommended);
		s.rest("shop/search", a::shopSearch);
		s.rest("buyer/search", a::buyerSearch);
	}

	// ---- categories and banners ----------------------------------------------------------------

	/** GET getsecondcategory → CategoryResponse: the level-2 categories, each with a non-null bigImage. */
	private StubServer.Answer secondCategories(StubServer.Req r) {
		JsonArray data = new JsonArray();
		for (JsonObject c : state.where("categories", "level", 2)) {
			JsonObject e = category(c);
			e.addProperty("bigImage", State.str(c, "bigImage"));
			data.add(e);
		}
		return StubServer.ok(data);
	}

	/** GET getthridcategory ?secondId → CategoryResponse: the children of a level-2 category, bigImage null. */
	private StubServer.Answer thirdCategories(StubServer.Req r) {
		return StubServer.ok(children(r.intParam("secondId", 0), 3));
	}

	/** GET getfourcategory ?thirdId → CategoryResponse: the children of a level-3 category, bigImage null. */
	private StubServer.Answer fourthCategories(StubServer.Req r) {
		return StubServer.ok(children(r.intParam("thirdId", 0), 4));
	}

	private JsonArray children(int fatherId, int level) {
		JsonArray data = new JsonArray();
		for (JsonObject c : state.where("categories", "fatherId", fatherId)) {
			if (State.num(c, "level") == level) {
				JsonObject e = category(c);
				e.add("bigImage", JsonNull.INSTANCE);
				data.add(e);
			}
		}
		return data;
	}

	/** A categories record as CategoryEntity (without bigImage); SellApi's keyword search answers it too. */
	static JsonObject category(JsonObject c) {
		JsonObject e = new JsonObject();
		e.addProperty("id", State.num(c, "id"));
		e.addProperty("name", State.str(c, "name"));
		e.addProperty("icon", State.str(c, "icon"));
		e.addProperty("description", State.str(c, "description"));
		e.addProperty("fatherId", State.num(c, "fatherId"));
		e.addProperty("level", State.num(c, "level"));
		return e;
	}

	/**
	 * GET topic/GetTopics ?num&location&categoryid → BannerResponse: at most num topics of that location for the
	 * category (or for every category), in id order.
	 */
	private StubServer.Answer topics(StubServer.Req r) {
		int num = r.intParam("num", 3);
		int location = r.intParam("location", 0);
		int categoryId = r.intParam("categoryid", 0);
		JsonArray data = new JsonArray();
		for (JsonObject t : state.table("topics")) {
			int tc = State.num(t, "categoryId");
			if (data.size() < num && State.num(t, "location") == location && (tc == 0 || tc == categoryId)) {
				data.add(StubServer.obj("id", State.num(t, "id"), "title", State.str(t, "title"),
						"image", State.str(t, "image"), "url", State.str(t, "url")));
			}
		}
		return StubServer.ok(data);
	}

	// ---- goods ---------------------------------------------------------------------------------

	/**
	 * GET product/search ?categoryid&keywords&orderbykey&regionid&minprice&maxprice&tags&pageindex&pagesize →
	 * GoodsListResponse. Listed goods only. categoryid 0 (or absent) means every category, otherwise any level of
	 * the goods' category; keywords match the title, the category or the shop; regionid any level of the source
	 * region; the price range the goods' lowest price (goods 面议 are left out when a range is given); every tag
	 * given must be set. Order: newest first; orderbykey 2 most visited first, 3 lowest price descending.
	 */
	private StubServer.Answer search(StubServer.Req r) {
		int categoryId = r.intParam("categoryid", 0);
		int regionId = r.intParam("regionid", -1);
		String keywords = r.param("keywords").trim();
		double minPrice = doubleParam(r, "minprice");
		double maxPrice = doubleParam(r, "maxprice");
		List<String> tags = StubServer.ids(r.param("tags"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : state.table("goods")) {
			if (!isListed(g)) {
				continue;
			}
			if (categoryId > 0 && !("|" + State.str(g, "categoryPath") + "|").contains("|" + categoryId + "|")
					&& State.num(g, "categoryId") != categoryId) {
				continue;
			}
			if (regionId > 0 && !("," + State.str(g, "regionPath") + ",").contains("," + regionId + ",")) {
				continue;
			}
			if (!keywords.isEmpty() && !State.str(g, "title").contains(keywords)
					&& !State.str(g, "categoryName").contains(keywords) && !State.str(g, "shopName").contains(keywords)) {
				continue;
			}
			double price = lowestPrice(g);
			if ((minPrice > 0 || maxPrice > 0) && price <= 0) {
				continue;
			}
			if ((minPrice > 0 && price < minPrice) || (maxPrice > 0 && price > maxPrice)) {
				continue;
			}
			if (!tagIds(g).containsAll(tags)) {
				continue;
			}
			found.add(g);
		}
		int order = r.intParam("orderbykey", 1);
		Comparator<JsonObject> newest = (a, b) -> State.num(b, "id") - State.num(a, "id");
		if (order == 2) {
			found.sort(Comparator.<JsonObject>comparingInt(g -> -State.num(g, "vistiCounts")).thenComparing(newest));
		} else if (order == 3) {
			found.sort(Comparator.<JsonObject>comparingDouble(g -> -lowestPrice(g)).thenComparing(newest));
		} else {
			found.sort(newest);
		}
		return goodsPage(found, r);
	}

	/**
	 * GET product/details ?id&isEdit → GoodsDetailResponse. Viewing counts a visit unless the caller is the seller
	 * or it is read for editing (isEdit=true).
	 */
	private StubServer.Answer details(StubServer.Req r) {
		JsonObject g = state.find("goods", "id", r.intParam("id", 0));
		if (g == null) {
			return StubServer.fail("该产品不存在");
		}
		JsonObject u = r.user();
		if (!"true".equals(r.param("isEdit")) && !isSeller(g, u)) {
			g.addProperty("vistiCounts", State.num(g, "vistiCounts") + 1);
		}
		return StubServer.ok(goodsEntity(state, g, u));
	}

	/** GET product/favorite ?id (usertoken) → BaseResponse: adds the goods to the caller's favourites, or removes it. */
	private StubServer.Answer favorite(StubServer.Req r) {
		JsonObject u = r.user();
		if (u == null) {
			return StubServer.notLoggedIn();
		}
		JsonObject g = state.find("goods", "id", r.intParam("id", 0));
		if (g == null) {
			return StubServer.fail("该产品不存在");
		}
		JsonObject f = favoriteOf(state, State.num(u, "userId"), State.num(g, "id"));
		if (f != null) {
			state.table("favorites").remove(f);
			return StubServer.ok(new JsonPrimitive(false), "已取消收藏");
		}
		state.table("favorites").add(StubServer.obj("userId", State.num(u, "userId"), "goodsId", State.num(g, "id")));
		return StubServer.ok(new JsonPrimitive(true), "收藏成功");
	}

	// ---- shops ---------------------------------------------------------------------------------

	/** GET shop/Details ?id&isUserId → ShopDetailResponse: the shop of that id, or of that user when isUserId=true. */
	private StubServer.Answer shopDetails(StubServer.Req r) {
		JsonObject shop = shopOf(r);
		if (shop == null) {
			return StubServer.fail("该店铺不存在");
		}
		return StubServer.ok(shopEntity(shop));
	}

	/** GET shop/ProductList ?id&pageindex&isUserId → GoodsListResponse: the shop's listed goods, newest first. */
	private StubServer.Answer shopProducts(StubServer.Req r) {
		JsonObject shop = shopOf(r);
		if (shop == null) {
			return StubServer.fail("该店铺不存在");
		}
		List<JsonObject> found = listedOf(shop);
		found.sort((a, b) -> State.num(b, "id") - State.num(a, "id"));
		return goodsPage(found, r);
	}

	/** GET shop/Recommended ?id(shop)&pageindex&pagesize → GoodsListResponse: the shop's listed goods, most visited first. */
	private StubServer.Answer shopRecommended(StubServer.Req r) {
		JsonObject shop = state.find("shops", "id", r.intParam("id", 0));
		if (shop == null) {
			return StubServer.fail("该店铺不存在");
		}
		List<JsonObject> found = listedOf(shop);
		found.sort(Comparator.<JsonObject>comparingInt(g -> -State.num(g, "vistiCounts"))
				.thenComparing((a, b) -> State.num(b, "id") - State.num(a, "id")));
		return goodsPage(found, r);
	}

	/**
	 * GET shop/search ?keywords&regionid&tags&pageindex&pagesize → SupplierListResponse (ShopEntity models). keywords
	 * match the shop or company name or a listed goods' title; regionid any level of the shop's region; every tag
	 * given must be set. In id order.
	 */
	private StubServer.Answer shopSearch(StubServer.Req r) {
		String keywords = r.param("keywords").trim();
		int regionId = r.intParam("regionid", -1);
		List<String> tags = StubServer.ids(r.param("tags"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject shop : state.table("shops")) {
			if (!keywords.isEmpty() && !State.str(shop, "shopName").contains(keywords)
					&& !State.str(shop, "companyName").contains(keywords) && !anyTitleContains(listedOf(shop), keywords)) {
				continue;
			}
			if (regionId > 0 && !("," + state.regionPath(State.num(shop, "regionId")) + ",").contains("," + regionId + ",")) {
				continue;
			}
			if (!tagIds(shop).containsAll(tags)) {
				continue;
			}
			found.add(shop);
		}
		return StubServer.pageAnswer(r, found, PAGE_SIZE, this::shopEntity);
	}

	/**
	 * GET buyer/search ?keywords&regionid&tags&pageindex&pagesize → PurchaserListResponse (PurchaseInfoEntity models):
	 * the users with open purchases (table "purchases": auditStatus 1, purchaseStatus 1, endTime not past), as
	 * Purchase/PurchaserInfo describes them. keywords match the name or an open purchase's title; regionid any level
	 * of the user's region; tags the certificates (901 实名认证, 902 企业认证). In user id order.
	 */
	private StubServer.Answer buyerSearch(StubServer.Req r) {
		String keywords = r.param("keywords").trim();
		int regionId = r.intParam("regionid", -1);
		List<String> tags = StubServer.ids(r.param("tags"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject u : state.table("users")) {
			JsonObject info = State.info(u);
			List<JsonObject> open = new ArrayList<JsonObject>();
			int quotes = 0;
			boolean titleMatch = false;
			for (JsonObject p : state.where("purchases", "purchaserId", State.num(u, "userId"))) {
				if (PurchaseApi.isOpen(p)) {
					open.add(p);
					quotes += State.num(p, "quoteCounts");
					titleMatch |= State.str(p, "title").contains(keywords);
				}
			}
			if (open.isEmpty()) {
				continue;
			}
			String name = State.shownName(u);
			if (!keywords.isEmpty() && !name.contains(keywords) && !titleMatch) {
				continue;
			}
			if (regionId > 0 && !("," + state.regionPath(State.num(info, "regionId")) + ",").contains("," + regionId + ",")) {
				continue;
			}
			JsonArray tagArray = new JsonArray();
			List<String> have = new ArrayList<String>();
			for (JsonElement a : State.arr(u, "authStatus")) {
				JsonObject auth = a.getAsJsonObject();
				String id = String.valueOf(900 + State.num(auth, "type"));
				if (State.num(auth, "status") == 1) {
					have.add(id);
					for (JsonObject t : state.table("purchaseTags")) {
						if (State.str(t, "id").equals(id)) {
							tagArray.add(StubServer.obj("id", id, "name", State.str(t, "name")));
						}
					}
				}
			}
			if (!have.containsAll(tags)) {
				continue;
			}
			JsonObject e = new JsonObject();
			e.addProperty("Id", State.num(u, "userId"));
			e.addProperty("name", name);
			e.addProperty("contactPhone", State.str(info, "telephone"));
			e.addProperty("address", state.regionName(State.num(info, "regionId")));
			e.addProperty("headImage", State.str(u, "headImage"));
			e.addProperty("description", State.str(info, "companyDesc"));
			e.addProperty("purchaseCount", open.size());
			e.addProperty("quteCount", quotes);
			e.add("tags", tagArray);
			found.add(e);
		}
		return StubServer.pageAnswer(r, found, PAGE_SIZE, e -> e);
	}

	// ---- records as the app reads them ---------------------------------------------------------

	/** Approved and on sale: shown in searches, shop lists and recommendations, and bought from. */
	static boolean isListed(JsonObject g) {
		return State.num(g, "auditStatus") == 2 && State.num(g, "saleStatus") == 1;
	}

	private static boolean isSeller(JsonObject g, JsonObject u) {
		return u != null && State.num(g, "userId") == State.num(u, "userId");
	}

	private static JsonObject favoriteOf(State state, int userId, int goodsId) {
		for (JsonObject f : state.where("favorites", "userId", userId)) {
			if (State.num(f, "goodsId") == goodsId) {
				return f;
			}
		}
		return null;
	}

	/** The goods record as GoodsEntity for this caller (SellApi answers the seller's goods with it too). */
	static JsonObject goodsEntity(State state, JsonObject g, JsonObject u) {
		JsonObject e = g.deepCopy();
		if (!e.has("priceRange") || !e.get("priceRange").isJsonArray()) {
			e.add("priceRange", new JsonArray());
		}
		e.addProperty("images", State.str(g, "images"));
		double price = lowestPrice(g);
		e.addProperty("price", price > 0 ? BigDecimal.valueOf(price).stripTrailingZeros().toPlainString() : "面议");
		e.addProperty("isMyself", isSeller(g, u));
		e.addProperty("isFavorite", u != null && favoriteOf(state, State.num(u, "userId"), State.num(g, "id")) != null);
		return e;
	}

	private StubServer.Answer goodsPage(List<JsonObject> found, StubServer.Req r) {
		JsonObject u = r.user();
		return StubServer.pageAnswer(r, found, PAGE_SIZE, g -> goodsEntity(state, g, u));
	}

	/** The shop record as ShopEntity: with its listed goods counted. */
	private JsonObject shopEntity(JsonObject shop) {
		JsonObject e = shop.deepCopy();
		List<JsonObject> listed = listedOf(shop);
		int inquiries = 0;
		for (JsonObject g : listed) {
			inquiries += State.num(g, "inquiryCounts");
		}
		e.addProperty("productCount", listed.size());
		e.addProperty("inquiryCount", inquiries);
		if (!e.has("tags") || !e.get("tags").isJsonArray()) {
			e.add("tags", new JsonArray());
		}
		return e;
	}

	private JsonObject shopOf(StubServer.Req r) {
		int id = r.intParam("id", 0);
		return "true".equals(r.param("isUserId")) ? state.find("shops", "userId", id) : state.find("shops", "id", id);
	}

	private List<JsonObject> listedOf(JsonObject shop) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : state.where("goods", "shopId", State.num(shop, "id"))) {
			if (isListed(g)) {
				out.add(g);
			}
		}
		return out;
	}

	private static boolean anyTitleContains(List<JsonObject> goods, String keywords) {
		for (JsonObject g : goods) {
			if (State.str(g, "title").contains(keywords)) {
				return true;
			}
		}
		return false;
	}

	/** The lowest price above 0 of the goods' tiers; 0 when every tier is 面议. */
	private static double lowestPrice(JsonObject g) {
		double lowest = 0;
		for (JsonElement e : State.arr(g, "priceRange")) {
			JsonObject tier = e.getAsJsonObject();
			double p = tier.has("price") && !tier.get("price").isJsonNull() ? tier.get("price").getAsDouble() : 0;
			if (p > 0 && (lowest == 0 || p < lowest)) {
				lowest = p;
			}
		}
		return lowest;
	}

	/** The ids of a record's tags array [{id,name}]. */
	private static List<String> tagIds(JsonObject o) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : State.arr(o, "tags")) {
			if (e.isJsonObject()) {
				out.add(State.str(e.getAsJsonObject(), "id"));
			}
		}
		return out;
	}

	private static double doubleParam(StubServer.Req r, String name) {
		try {
			return Double.parseDouble(r.param(name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
