/*
 * Carries a pushed purchase exactly as the server sends it. Every field can only be read, and
 * every field is text, so a missing or malformed number fails only where a screen parses it, not
 * when the reply is read.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 委托采购订单: a purchase pushed to a supplier, shown by PushOrderActivity. Every value is text; the
 * ids and surplusSeconds are parsed as numbers there.
 */
public class PushOrderEntity implements Serializable {
    private String purchaseId;
    private String purchaseTitle;
    private String buyerId;
    private String productName;
    /**
     * num stays text as well, so it is displayed exactly as sent, with no number formatting here.
     */
    private String num;
    private String unit;
    /** 采购金 (元) */
    private String purchasingGold;
    /** 限制报价人数 */
    private String limitNum;
    /** 剩余秒数 */
    private String surplusSeconds;
    private String productId;
    private String sellProductName;
    /**
     * This is a single string; any splitting into several images happens outside this class.
     */
    private String productImages;

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseTitle() {
        return purchaseTitle;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public String getProductName() {
        return productName;
    }

    public String getNum() {
        return num;
    }

    public String getUnit() {
        return unit;
    }

    public String getPurchasingGold() {
        return purchasingGold;
    }

    public String getLimitNum() {
        return limitNum;
    }

    public String getSurplusSeconds() {
        return surplusSeconds;
    }

    public String getProductId() {
        return productId;
    }

    public String getSellProductName() {
        return sellProductName;
    }

    public String getProductImages() {
        return productImages;
    }
}
