/*
 * Response wrapping a paged list of purchases in data.models, with a count that is 0 when data or
 * models is null and positional access.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class PurchaseListResponse extends BaseResponse {
	
	public BaseListData<PurchaseEntity> data;
	
	public int getSize()  {
		return data!=null && data.models!=null?data.models.size():0;
	}
	
	/**
	 * The position must be below getSize(), since neither data nor models is null-checked here.
	 */
	public PurchaseEntity get(final int position) {
		return data.models.get(position);
	}
}
