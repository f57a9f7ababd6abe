/*
 * Wraps a single product detail string with a getter and setter; the string stays null until set.
 */
package app.bellatro.cn.services.model.entity;

public class ProductDescEditEvent {
    private String product_detail;

    public String getProduct_detail() {
        return product_detail;
    }

    public void setProduct_detail(String product_detail) {
        this.product_detail = product_detail;
    }
}
