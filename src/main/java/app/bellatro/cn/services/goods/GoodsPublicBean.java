package app.bellatro.cn.services.goods;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 发布商品: the goods being published. ProductPublishActivity turns it into JSON with
 * HttpJsonAdapter and sends that string as "details", so the field names are the keys the server
 * reads.
 *
 * */
public class GoodsPublicBean {

    private int productId;//商品ID, 0 for a new one
    private String goodsName;//商品名称
    private int categoryId;//三级目录ID
    private String measureUnit;//计量单位
    private String stock;//库存
    private String suttleUnit;//净重单位
    private String suttle;//净重
    private ArrayList<String> pic;//图片地址
    private List<PriceRangeBean> priceRange;//价格区间
    private String productAddress;//货源地址
    private String logisticsDescription;//物流说明
    private int productRegion;//货源地区ID
    private int expiryDateType;//有效期类型
    private String tags;//标签

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setSuttleUnit(String suttleUnit) {
        this.suttleUnit = suttleUnit;
    }

    public void setSuttle(String suttle) {
        this.suttle = suttle;
    }

    public void setPic(ArrayList<String> pic) {
        this.pic = pic;
    }

    public void setPriceRange(List<PriceRangeBean> priceRange) {
        this.priceRange = priceRange;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    public void setLogisticsDescription(String logisticsDescription) {
        this.logisticsDescription = logisticsDescription;
    }

    public void setProductRegion(int productRegion) {
        this.productRegion = productRegion;
    }

    public void setExpiryDateType(int expiryDateType) {
        this.expiryDateType = expiryDateType;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
