/*
 * Callback that hands one selected GoodsEntity to the implementer.
 */
package app.bellatro.cn.android.ui.listener;

import app.bellatro.cn.services.model.entity.GoodsEntity;

/**
 * 我的供应(我的产品)切换监听
 */
public interface MyGoodsChangeListener {
    public void myGooodSelect(GoodsEntity goodsEntity);
}
