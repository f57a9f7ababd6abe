package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 服务价格 (service/list): a VIP plan (id 1, 9) or a 交易保证金 (id 8, 10), with its name and price
 * in 元.
 */
public class VipPriceEntity implements Serializable {
    private int id;
    private String name;
    private double price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
