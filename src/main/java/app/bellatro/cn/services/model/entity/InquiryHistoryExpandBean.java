/*
 * Holds the extra fields parsed from a chat line's expand JSON.
 */
package app.bellatro.cn.services.model.entity;

public class InquiryHistoryExpandBean {
    /** 类型标题:询价，报价等 */
    public String title;
    public int type;
    public String createTime;
    public int id;
    /** 图片地址 */
    public String image;
}
