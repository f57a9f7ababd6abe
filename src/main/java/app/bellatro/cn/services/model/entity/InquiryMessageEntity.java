package app.bellatro.cn.services.model.entity;

public class InquiryMessageEntity {
	public String title = "";///标题
	public String createTime = "";///创建时间
	public String lastReplayTime = "";///最后回复时间
	public String headImage = "";///头像
	public int id = 0;///Id
	/**
	 * Defaults to 2, so an item whose type is never set counts as a quote.
	 */
	public int type = 2;	///来源类型：1询价（供应），2报价（求购）
	public int unReadNum;/// 未读数量
	public int sponsorId;
	/**
	 * 侧边名称，引用人名称
	 */
	public String sideName = "";
}
