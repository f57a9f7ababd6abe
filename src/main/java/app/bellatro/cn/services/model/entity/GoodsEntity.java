/*
 * Carries one goods listing as public fields: display text, counts, shop and category data, audit
 * and sale state, and stock. Price tiers come as PriceRangeEntity items and credit tags as BaseTag
 * items.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsEntity implements Serializable {
	public String images = "";
	public String title = "";
	public String price = "";
	public String country = "";
	public String address = "";
	/**
	 * Null by default, so code reading the price tiers must handle a missing list.
	 */
	public List<PriceRangeEntity> priceRange = null;
	public int vistiCounts = 0;
	public int inquiryCounts = 0;
	public String companyName = "";
	public int id;///商品ID
	public boolean isMyself = false;
	public boolean isFavorite = false;
	public String description = "";
	public int saleStatus;///上下架状态
	public int auditStatus;///审核状态
	public String auditReason;///审核失败原因
	public String suttle;///规格型号
	public String suttleUnit;///规格单位
	public String unit = "";
	public String shopName = "";///店铺名称
	public String categoryName;///产品类别名称
	public String categoryPath;///产品类别目录
	public String regionPath;///产地
	public int shopId;///店铺ID
	/**
	 * A long, unlike the int counters above.
	 */
	public long stock;///商品库存
	public List<BaseTag> tags;

	public boolean isSmallTrade = false;//true 只显示小额交易

	public boolean supportOnlineBuy = false;//是否支持在线购买

	public String logisticsDescription;//物流描述

	public boolean hasBreed = false;

}
