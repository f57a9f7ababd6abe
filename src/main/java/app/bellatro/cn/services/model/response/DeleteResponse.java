/*
 * Response type that adds no payload field to BaseResponse.
 */
package app.bellatro.cn.services.model.response;

import org.hm.aloha.framework.network.BaseResponse;

public class DeleteResponse extends BaseResponse{
	
}
