package app.bellatro.cn.services.model.entity;

/**
 * 合同条款: one set of contract terms (agreement/ClauseList, agreement/ClauseDetails); content is
 * HTML.
 */
public class ContractTermsEntity {
	private int id;
	private String title;
	private String content;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
