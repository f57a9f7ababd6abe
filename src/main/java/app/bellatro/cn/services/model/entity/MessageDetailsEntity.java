package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 通知公告: one notice of Message/List and Message/details. type is 1, 2 or 3; createTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MessageDetailsEntity implements Serializable {
	/**
	 * Set by the app, not by the server: MessageDetailActivity fetches the full notice by id when
	 * it is true and shows this entity as it is when it is false.
	 */
	public boolean isFromNotice;

	private int id;
	private String title;
	private String content;
	private String createTime;
	private int type;
	private boolean isRead;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public boolean isRead() {
		return isRead;
	}
}
