/*
 * Callback that hands one selected PurchaseEntity to the implementer when the selection switches.
 */
package app.bellatro.cn.android.ui.listener;

import app.bellatro.cn.services.model.entity.PurchaseEntity;

/**
 * 我的采购切换监听
 */
public interface MyPurchaseChangeListener {
    public void myPurchaseSelect(PurchaseEntity purchaseEntity);
}
