/*
 * Models one line in an inquiry and quote chat history, either a message or a time separator row.
 * getViewType picks how the line is drawn by comparing userId with the signed-in user from
 * UserHelper. getInquiryHistoryExpandBean turns the JSON text in expand into an
 * InquiryHistoryExpandBean on first use and caches it.
 */
package app.bellatro.cn.services.model.entity;

import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.framework.util.HttpJsonAdapter;

/**
 * 询报价对话历史实体
 * 
 */
public class InquiryHistoryBean {
	private int id;
	/** 对话记录ID */
	private int chatid;
	/** 发送者 */
	private int sponsorId;
	/** 接受者 */
	private int receiverId;
	/** 消息 */
	private String content;
	/** 时间 */
	private String replayTime;
	private long replayTimeLong;
	/** 是否读取 */
	private boolean isRead;
	private String expand;
	/**
	 * 是否是一行时间
	 */
	private boolean isTime = false;
	private int userId;
	private InquiryHistoryExpandBean inquiryHistoryExpandBean;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplayTime() {
		return replayTime;
	}

	public void setReplayTime(String replayTime) {
		this.replayTime = replayTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getExpand() {
		return expand;
	}

	/**
	 * Does not clear the cached parsed bean, so once getInquiryHistoryExpandBean has parsed a
	 * value it keeps returning that value even after this text changes.
	 */
	public void setExpand(String expand) {
		this.expand = expand;
	}

	public boolean isTime() {
		return isTime;
	}

	public void setTime(boolean isTime) {
		this.isTime = isTime;
	}

	/**
	 * 2 为时间行，1 为当前用户发送，0 为对方发送
	 */
	public int getViewType() {
		// Checked first, so a time row is type 2 even when its userId matches the current user.
		if (isTime()) {
			return 2;
		} else if (userId == UserHelper.getUserid()) {
			return 1;
		} else {
			return 0;
		}
	}

	public InquiryHistoryExpandBean getInquiryHistoryExpandBean() {
		// A bean set through the setter or parsed earlier is returned as is.
		if (inquiryHistoryExpandBean != null) {
			return inquiryHistoryExpandBean;
		}
		// With no expand text the result is null unless a bean was set directly.
		if (expand != null) {
			// A parse failure is only printed; the cache stays null, so this call returns null and
			// the next call tries the parse again.
			try {
				inquiryHistoryExpandBean = HttpJsonAdapter.getInstance().get(expand, InquiryHistoryExpandBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inquiryHistoryExpandBean;
	}

	public void setInquiryHistoryExpandBean(InquiryHistoryExpandBean inquiryHistoryExpandBean) {
		this.inquiryHistoryExpandBean = inquiryHistoryExpandBean;
	}

	public int getSponsorId() {
		return sponsorId;
	}

	public void setSponsorId(int sponsorId) {
		this.sponsorId = sponsorId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	

}
