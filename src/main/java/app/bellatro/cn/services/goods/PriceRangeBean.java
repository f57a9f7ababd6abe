/*
 * Holds a price-range entry as two strings, a range start and a price, with plain getters and
 * setters and no parsing or validation.
 */
package app.bellatro.cn.services.goods;

/**
 *
 * 代表价格区间
 *
 * */
public class PriceRangeBean {

    private String MinRange;//区间起点
    private String Price;//价格

    public String getMinRange() {
        return MinRange;
    }

    public void setMinRange(String minRange) {
        MinRange = minRange;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }


}
