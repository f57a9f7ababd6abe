/*
 * Carries one shipping address in both directions: a list reply fills it, and the setters change
 * it before it is saved. id and regionFullName have no setter, so an address created in the app
 * keeps id 0, and a changed regionId leaves regionFullName as it was.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 收货地址 (ShippingAddress/list, ShippingAddress/Save). regionFullName is the area text the server
 * derives from regionId.
 */
public class ReceiptAddressEntity implements Serializable {
    private int id;
    private int userId;
    private String shipTo;
    private String phone;
    private int regionId;
    private String regionFullName;
    private String address;
    private boolean isDefault;

    public int getId() {
        return id;
    }

    /**
     * userId has only a setter. It is filled for the save request and never read back here.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public String getRegionFullName() {
        return regionFullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
