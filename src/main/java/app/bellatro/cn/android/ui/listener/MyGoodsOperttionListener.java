/*
 * Callback that passes a GoodsEntity together with an int code for the operation on it.
 */
package app.bellatro.cn.android.ui.listener;

import app.bellatro.cn.services.model.entity.GoodsEntity;

/**
 * 我的供应(商品监听)
 */
public interface MyGoodsOperttionListener {
    public void goodsOperation(GoodsEntity goodsEntity, int operation);
}
