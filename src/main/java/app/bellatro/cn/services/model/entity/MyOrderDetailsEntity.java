/*
 * Holds the full detail of one order as private fields reached through getters and setters: ids,
 * buyer and shop, shipping address and region ids, payment, invoice, courier, agreement and remark
 * data, the money amounts as doubles, and the ordered items as a list of OrderProductEntity. No
 * accessor validates or derives anything; each returns exactly what was last set, and unset fields
 * keep the Java defaults of zero, false or null.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrderDetailsEntity implements Serializable {
    /**
     * The only id held as a long; userid, shopid and the region ids are ints, so copying this id
     * into an int would truncate large values.
     */
    private long id;
    /**
     * Dates are kept as strings and never parsed here, so their format is whatever the setter
     * received.
     */
    private String paydate;
    /**
     * Money values are doubles; sums built from them can carry binary rounding error, such as 0.1
     * + 0.2 giving 0.30000000000000004, so display code should round.
     */
    private double discountamount;
    private double tax;
    private String shipordernumber;
    private String cellphone;
    private String address;
    private double freight;
    /**
     * Java serialization of this entity also writes each item, so OrderProductEntity must be
     * serializable for that to succeed.
     */
    private ArrayList<OrderProductEntity> orderiteminfo;//订单详情类
    private double integraldiscount;
    private double refundtotalamount;
    private double ordertotalamount;
    private String orderdate;
    private int topregionid;
    private String regionfullname;
    private double commisamount;
    private int shopid;
    private String paymentypename;
    private String username;
    private int userid;
    private String invoicetitle;
    /**
     * Agreement id and status are bare ints with no meaning defined here.
     */
    private int agreementStatus;
    private int ordertype;
    private double commistotalamount;
    private double refundcommisamount;
    private String invoicecontext;
    private int agreementId;
    private String expresscompanyname;
    private String shopname;
    private String shipto;
    /**
     * False until set, and read through isUpdateprice.
     */
    private boolean updateprice;
    private int orderstatus;
    private int regionid;
    private int invoicetype;
    private String payremark;
    private double producttotalamount;
    private String userRemark;


    public double getRefundcommisamount() {
        return refundcommisamount;
    }

    public void setRefundcommisamount(double refundcommisamount) {
        this.refundcommisamount = refundcommisamount;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    /**
     * Returns the long id; callers holding ints must not narrow it.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this order's item list;
     * it is null until set.
     */
    public ArrayList<OrderProductEntity> getOrderiteminfo() {
        return orderiteminfo;
    }

    /**
     * Stores the given list without copying, so later changes by the caller show up here; null is
     * accepted.
     */
    public void setOrderiteminfo(ArrayList<OrderProductEntity> orderiteminfo) {
        this.orderiteminfo = orderiteminfo;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    /**
     * Order status is a bare int; setOrderstatus enforces no transition rules.
     */
    public int getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
    }

    public double getIntegraldiscount() {
        return integraldiscount;
    }

    public void setIntegraldiscount(double integraldiscount) {
        this.integraldiscount = integraldiscount;
    }

    public double getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(double discountamount) {
        this.discountamount = discountamount;
    }

    /**
     * Amount accessors return the raw double; zero means either a real zero or a value never set.
     */
    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getOrdertotalamount() {
        return ordertotalamount;
    }

    public void setOrdertotalamount(double ordertotalamount) {
        this.ordertotalamount = ordertotalamount;
    }

    public double getProducttotalamount() {
        return producttotalamount;
    }

    public void setProducttotalamount(double producttotalamount) {
        this.producttotalamount = producttotalamount;
    }

    /**
     * No check ties refunds to the order total; a refund above it is stored as given.
     */
    public double getRefundtotalamount() {
        return refundtotalamount;
    }

    public void setRefundtotalamount(double refundtotalamount) {
        this.refundtotalamount = refundtotalamount;
    }

    public int getAgreementStatus() {
        return agreementStatus;
    }

    public void setAgreementStatus(int agreementStatus) {
        this.agreementStatus = agreementStatus;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public double getCommistotalamount() {
        return commistotalamount;
    }

    public void setCommistotalamount(double commistotalamount) {
        this.commistotalamount = commistotalamount;
    }

    public double getCommisamount() {
        return commisamount;
    }

    public void setCommisamount(double commisamount) {
        this.commisamount = commisamount;
    }

    public int getShopid() {
        return shopid;
    }

    public void setShopid(int shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    /**
     * Plain accessor pair; nothing here links userid to username or keeps them in step.
     */
    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getShipto() {
        return shipto;
    }

    public void setShipto(String shipto) {
        this.shipto = shipto;
    }

    public String getRegionfullname() {
        return regionfullname;
    }

    public void setRegionfullname(String regionfullname) {
        this.regionfullname = regionfullname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Region ids are stored apart from regionfullname; changing one does not update the other.
     */
    public int getTopregionid() {
        return topregionid;
    }

    public void setTopregionid(int topregionid) {
        this.topregionid = topregionid;
    }

    public int getRegionid() {
        return regionid;
    }

    public void setRegionid(int regionid) {
        this.regionid = regionid;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getPaymentypename() {
        return paymentypename;
    }

    public void setPaymentypename(String paymentypename) {
        this.paymentypename = paymentypename;
    }

    public String getPayremark() {
        return payremark;
    }

    public void setPayremark(String payremark) {
        this.payremark = payremark;
    }

    public String getExpresscompanyname() {
        return expresscompanyname;
    }

    public void setExpresscompanyname(String expresscompanyname) {
        this.expresscompanyname = expresscompanyname;
    }

    public String getShipordernumber() {
        return shipordernumber;
    }

    public void setShipordernumber(String shipordernumber) {
        this.shipordernumber = shipordernumber;
    }

    /**
     * The invoice type is a bare int; the title and content strings are not checked against it.
     */
    public int getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(int invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getInvoicecontext() {
        return invoicecontext;
    }

    public void setInvoicecontext(String invoicecontext) {
        this.invoicecontext = invoicecontext;
    }

    public String getInvoicetitle() {
        return invoicetitle;
    }

    public void setInvoicetitle(String invoicetitle) {
        this.invoicetitle = invoicetitle;
    }

    /**
     * Boolean getter named with "is", the form bean tools expect for the updateprice property.
     */
    public boolean isUpdateprice() {
        return updateprice;
    }

    public void setUpdateprice(boolean updateprice) {
        this.updateprice = updateprice;
    }
    
}
