/*
 * Response wrapping a paged PurchaseInfoEntity list in data.models. StoreListResponse reads it
 * through getSize() and data.models.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.entity.PurchaseInfoEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class PurchaserListResponse extends BaseResponse {
	
	public BaseListData<PurchaseInfoEntity> data;
	
	public int getSize() {
		return data!=null && data.models!=null?data.models.size():0;
	}
	
	/**
	 * The position must be below getSize(), because data and models are read without checks.
	 */
	public PurchaseInfoEntity get(final int position) {
		return data.models.get(position);
	}
}
