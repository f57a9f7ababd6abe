package app.bellatro.cn.services.purchase;

import java.util.List;

/**
 * 发布采购: the purchase being published. PurchasePublishActivity turns it into JSON with
 * HttpJsonAdapter and sends that string as "details", so the field names are the keys the server
 * reads.
 */
public class PurchasePublishReqBean {

	private int id;// 采购ID, 0 for a new one
	private String title;// 主题
	private String tags;// 标签
	private List<PurchaseDetailReqBean> purchaseDetail;// 采购商品
	private String beginTime;// 开始时间 yyyy-MM-dd
	private String endTime;// 结束时间 yyyy-MM-dd
	private int linkTypeShow;// 联系方式可见: 1 报价可见, 2 授权可见, 3 公开
	private int shipRegionId;// 收货地区ID
	private String linkman;// 联系人
	private String linkTelephone;// 联系电话
	private String shipAddress;// 收货地址

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setPurchaseDetail(List<PurchaseDetailReqBean> purchaseDetail) {
		this.purchaseDetail = purchaseDetail;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setLinkTypeShow(int linkTypeShow) {
		this.linkTypeShow = linkTypeShow;
	}

	public void setShipRegionId(int shipRegionId) {
		this.shipRegionId = shipRegionId;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setLinkTelephone(String linkTelephone) {
		this.linkTelephone = linkTelephone;
	}

	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}
}
