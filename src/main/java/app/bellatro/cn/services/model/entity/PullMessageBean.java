/*
 * Body of a pushed message: title, content, id, url and extended data.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class PullMessageBean implements Serializable {
    public String title;
    public String content;
    public int  id;
    public PullMessageExtendBean extend;
    public String url;

}
