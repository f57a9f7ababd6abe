/*
 * Adds nothing to MyOrderResponse and keeps the same paged order payload under its own type.
 */
package app.bellatro.cn.services.model.response;

public class MyOrderUnSendResponse extends MyOrderResponse {
	
}
