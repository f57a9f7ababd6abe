/*
 * Wraps a pushed message body together with its numeric category.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class PullMessage implements Serializable {
    public PullMessageBean message;
    /**
     * 1 系统 2 询报价
     */
    public int type;
}
