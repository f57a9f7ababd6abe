/*
 * Pairs a purchase id, held as a long, with the number of quotes it has, through plain getters and
 * setters.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class PurchaseQuotesEntity implements Serializable {
	private long purchaseId;
	private int quoteNum;
	public long getPurchaseId() {
		return purchaseId;
	}
	public void setPurchaseId(long purchaseId) {
		this.purchaseId = purchaseId;
	}
	public int getQuoteNum() {
		return quoteNum;
	}
	public void setQuoteNum(int quoteNum) {
		this.quoteNum = quoteNum;
	}

}
