/*
 * Carries one purchase request as public fields: text, contact data, counts, status values, credit
 * tags and a list of PurchaseDetailBean items.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.List;

public class PurchaseEntity implements Serializable {

	/**求购描述*/
	public String description = "";
	/**求购成交数*/
	public int purposeOrderCounts = 0;

	public String avatar = "";// 头像地址
	/**
	 * Null by default like tags, so readers must handle a missing list.
	 */
	public List<PurchaseDetailBean> purchaseDetail = null;// 求购详情
	public List<BaseTag> tags = null;// 信用标签
	public int purchaserId;
	/**
	 * 	求购地址
	 */
	public String address = "";//地区
	public int id = 0;
	public String title = "";// 主题
	/**
	 * Start and end time default to a placeholder timestamp string; they are kept as text and
	 * never parsed here.
	 */
	public String beginTime = "0001-01-01 00:00:00";// 求购开始时间
	public String endTime = "0001-01-01 00:00:00";// 求购结束时间
	public String addTime = "2015-11-11 03:00:51";// 添加时间
	
	public String updateTime = "2015-11-13 22:38:07";// 修改时间
	public String companyName = "";// 公司名称
	public String linkman = "";
	public String linkTelephone = "";// 联系电话
	public int linkTypeShow = 0;// 是否显示联系方式(1是/0否)
	public int quoteCounts = 0;// 报价数量
	public String country = "湖南省 湘潭市";// 供货地
	
	public int vistiCounts = 0;// 访客数
	/**
	 * Typed as Object, so whatever the parser stores here must be cast by the reader.
	 */
	public Object quoteUserIds = null;
	public Object authUserIds = null;
	public int auditStatus;/// 审核状态
	public int purchaseStatus;/// 采购状态
	public String regionPath;/// 求购地区
	public boolean isMyself = false;// 是否是自己发布的
}
