package app.bellatro.cn.services.model.entity;

public class PurchaseDetailBean {
	public String categoryName;///产品类别名称
	public String categoryPath;///产品类别目录
	/**
	 * Quantity is kept as a string, so parse it before any arithmetic.
	 */
	public String num;///数量
	public String unit;///单位
	public String productName;///采购产品名称
	/**求购描述*/
	public String description;
}
