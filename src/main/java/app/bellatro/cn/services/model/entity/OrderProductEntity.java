/*
 * An order item that is only read: the server fills the fields and the getters pass them to the
 * screens.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 订单商品: one item of an order (MyOrderDetailsEntity.orderiteminfo).
 */
public class OrderProductEntity implements Serializable {
    private String productname;
    private int quantity;
    private String unit;
    /**
     * No line total is kept, so quantity times saleprice must be computed wherever one is needed.
     */
    private double saleprice;
    private String thumbnailsurl;

    public String getProductname() {
        return productname;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public double getSaleprice() {
        return saleprice;
    }

    public String getThumbnailsurl() {
        return thumbnailsurl;
    }
}
