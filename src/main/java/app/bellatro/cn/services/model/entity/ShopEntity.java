/*
 * Describes one shop with contact data, grade, credit tags, and product and inquiry counts;
 * StoreEntity builds a list item from it.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

public class ShopEntity {
	public String contactsName = "";
	public String contactsPhone = "";
	public String logo = "";
	public String companyAddress = "";
	public String description = "";
	public String shopName = "";
	public String country = "";
	public int id;/*店铺id*/
	public int shopGrade;/*店铺等级*/
	public List<BaseTag> tags;/// <信用标签
	public int productCount;/// <上架产品数
	public int inquiryCount;/// <询报价数
}
