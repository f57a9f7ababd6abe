/*
 * Gives shops and purchasers one shape for a shared list: each constructor copies fields from its
 * source and sets type to 2 for a shop or 3 for a purchaser.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

/**
 * 对应供应或求购列表中的一个项目实体。
 */
public class StoreEntity {
    /**
     * 头像
     */
    public String logo = "";
    public String name = "";
    public String address = "";
    /**
     * 可能是店铺id ，也可能是采购id
     */
    public int id;
    public List<BaseTag> tags;
    /**
     * 发布数量
     */
    public int publishCount;
    /**
     * 沟通
     */
    public int comunicateCount;

    public int type;/// < 1表示产品 2表示店铺 3表示采购

	public StoreEntity(PurchaseInfoEntity pur) {
		this.id = pur.Id;
		this.logo = pur.headImage;
		// The tags list is shared with the source object, not copied.
		this.tags = pur.tags;
		this.name = pur.name;
		this.address = pur.address;
		this.publishCount = pur.purchaseCount;
		this.comunicateCount=pur.quteCount;
		this.type=3;
	}

    public StoreEntity(ShopEntity shop) {
        this.id = shop.id;
        this.logo = shop.logo;
        this.tags = shop.tags;
        this.name = shop.shopName;
        // A shop's address is taken from its country field.
        this.address = shop.country;
        this.publishCount=shop.productCount;
        comunicateCount=shop.inquiryCount;
        type=2;
    }
}
