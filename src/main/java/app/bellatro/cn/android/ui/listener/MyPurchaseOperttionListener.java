/*
 * Callback that passes a PurchaseEntity together with an int code for the operation to perform on
 * it.
 */
package app.bellatro.cn.android.ui.listener;

import app.bellatro.cn.services.model.entity.PurchaseEntity;

/**
 * 我的采购(采购监听)
 */
public interface MyPurchaseOperttionListener {
    public void purchaseOperation(PurchaseEntity purchaseEntity, int operation);
}
