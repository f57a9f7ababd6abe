/*
 * Response holding a paged StoreEntity list, plus two static helpers that turn supplier or
 * purchaser list responses into plain StoreEntity lists. Each helper walks the source's
 * data.models and wraps every element with the matching StoreEntity constructor, keeping the
 * source order.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.entity.PurchaseInfoEntity;
import app.bellatro.cn.services.model.entity.ShopEntity;
import app.bellatro.cn.services.model.entity.StoreEntity;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;

public class StoreListResponse extends BaseResponse {
	
	public BaseListData<StoreEntity> data;
	
	public int getSize() {
		return data!=null && data.models!=null?data.models.size():0;
	}
	
	public StoreEntity get(final int position)	{
		return data.models.get(position);
	}
	
	/**
	 * Returns a new list that is empty when the response is null or getSize() is 0. Calling
	 * getSize() first guards against null data or models before the loop reads them. For example,
	 * three shops give three StoreEntity items.
	 */
	public static List<StoreEntity> getStoreList(final SupplierListResponse supplierListResponse) {
		List<StoreEntity> list = new ArrayList<StoreEntity>();
		if(supplierListResponse!=null && supplierListResponse.getSize()>0) {
			for (ShopEntity shopEntity : supplierListResponse.data.models) {
				list.add(new StoreEntity(shopEntity));
			}
		}
		return list;
	}
	
	/**
	 * Works like the supplier version, but wraps each PurchaseInfoEntity instead.
	 */
	public static List<StoreEntity> getStoreList(final PurchaserListResponse purchaserListResponse) {
		List<StoreEntity> list = new ArrayList<StoreEntity>();
		if(purchaserListResponse!=null && purchaserListResponse.getSize()>0) {
			for (PurchaseInfoEntity purchaseInfoEntity : purchaserListResponse.data.models) {
				list.add(new StoreEntity(purchaseInfoEntity));
			}
		}
		return list;
	}
}
