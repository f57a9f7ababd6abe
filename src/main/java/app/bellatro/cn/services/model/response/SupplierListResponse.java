/*
 * Response wrapping a paged ShopEntity list in data.models, with a null-safe count and index
 * access. StoreListResponse converts it to a list of stores.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.entity.ShopEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class SupplierListResponse extends BaseResponse {
	
	 public BaseListData<ShopEntity> data;
	
	 public int getSize() {
		 return data!=null && data.models!=null?data.models.size():0;
	 }
	
	 /**
	  * The index i must be below getSize(), since data and models are not null-checked.
	  */
	 public ShopEntity get(final int i) {
		 return data.models.get(i);
	 }
}
