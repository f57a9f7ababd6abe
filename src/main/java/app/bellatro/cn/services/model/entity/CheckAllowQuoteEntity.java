package app.bellatro.cn.services.model.entity;

/**
 * 能否报价 (inquiryquote/allowquote4order): whether the user may quote on a pushed purchase; when
 * not, code says why (1: needs 农采通) and message is shown to the user.
 */
public class CheckAllowQuoteEntity {
	private boolean isAllowQuote;
	private int code;
	private String message;

	public boolean isAllowQuote() {
		return isAllowQuote;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
