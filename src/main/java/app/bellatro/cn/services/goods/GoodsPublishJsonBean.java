package app.bellatro.cn.services.goods;

/**
 *
 * 发布商品请求体: details (the GoodsPublicBean as a JSON string) and description (the HTML
 * product description).
 *
 * */
public class GoodsPublishJsonBean {

    private String details;
    private String description;

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
