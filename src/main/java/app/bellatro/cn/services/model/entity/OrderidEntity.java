/*
 * Holds order and prepay signing fields, each a string that defaults to empty.
 */
package app.bellatro.cn.services.model.entity;

public class OrderidEntity{
	public String sign = "";
	public String prePayId = "";
	public String orderId = "";
	public String nonceStr = "";
	public String timeStamp = "";
	public String amount = "";
}
