/*
 * Extra data of a pushed message, with ids stored as int or long and an image url.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class PullMessageExtendBean implements Serializable {
    public int type;
    public int sponsorId;
    public long productId;
    public long purchaseId;
    public String otherImageUrl;
    public String title;
    public int id;
}
