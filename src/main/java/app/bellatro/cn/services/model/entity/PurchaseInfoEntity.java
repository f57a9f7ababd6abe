/*
 * Describes one purchaser with contact data, counts, credit tags and their purchase requests;
 * StoreEntity builds a list item from it.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

public class PurchaseInfoEntity {
	public String name = "";//用户名
	public String contactPhone = "";//联系电话
	public String address = "";//地址
	public String headImage = "";
	public int purchaseCount;
	public int quteCount;
	public int Id;
	public List<PurchaseEntity> purchasedetail;
	public String description;
	public String linkTypeShow;
	public List<BaseTag> tags;
	
}
