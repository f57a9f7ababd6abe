/*
 * Response type whose payload is one InquiryQuoteEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.InquiryQuoteEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class InquiryQuoteRespones extends BaseResponse {

	public InquiryQuoteEntity data;;
}
