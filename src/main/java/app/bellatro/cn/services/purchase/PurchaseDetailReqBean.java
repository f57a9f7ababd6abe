package app.bellatro.cn.services.purchase;

/**
 * One goods row of a purchase being published (PurchasePublishReqBean.purchaseDetail).
 */
public class PurchaseDetailReqBean {

	private String productName;// 商品名称
	private int categoryId;// 三级目录ID
	private String unit;// 单位
	private String num;// 数量
	private int purchaseId;// 采购ID, 0 for a new one
	private String description;// 描述

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPurchaseId(int purchaseId) {
		this.purchaseId = purchaseId;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
