/*
 * Holds one credit tag as an id and name, with links that let tags form a tree: each tag keeps its
 * parent and a list of child tags. The constructor always starts the child list empty, and addTag
 * appends to it.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信用标签的实体
 */
public class BaseTag implements Serializable {
    /**
     * These tag constants are ints while the id field is a String, so comparing the two needs a
     * conversion.
     */
    public static final int ID_GOODS_AUTH = 1;// 货物认证
    public static final int ID_GOODS_LOGISTICS = 2;// 物流认证
    public static final int ID_GOODS_MODE = 3;
    public static final int ID_PURCHASE_MODE = 4;
    public static final int ID_PURCHASE_DEMAND = 5;
    public static final int ID_SUPPLIER_AUTH = 6;
    public static final int ID_SUPPLIER_MODE = 7;
    public static final int ID_SUPPLIER_IDENTITY = 8;
    public static final int ID_PURCHASER_AUTH = 9;
    public static final int ID_PURCHASER_MODE = 10;
    public static final int ID_PURCHASER_IDENTITY = 11;

    public String id;// 标签ID
    public String name;/// 标签名

    public BaseTag parent;
    public List<BaseTag> childs;

    public BaseTag(String id, String name) {
        this.id = id;
        this.name = name;
        childs = new ArrayList<BaseTag>();
    }

    /**
     * Appends without checking for duplicates, and leaves the added tag's parent field unchanged.
     */
    public void addTag(BaseTag tag) {
        childs.add(tag);
    }
}
