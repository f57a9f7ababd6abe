/*
 * Response wrapping a paged list of goods in data.models, with a null-safe count and positional
 * access.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.entity.GoodsEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class GoodsListResponse extends BaseResponse {
	
	public BaseListData<GoodsEntity> data;
	
	public int getSize() {
		return data!=null && data.models!=null?data.models.size():0;
	}
	
	/**
	 * The position must be below getSize(), because data and data.models are dereferenced
	 * directly.
	 */
	public GoodsEntity get(final int position) {
		return data.models.get(position);
	}
}
