/*
 * Holds one contract as read from the server and written back to it. Screens read it through the
 * getters and change the editable parts through the setters before it is serialized again. Fields
 * with no setter, such as id, orderId, orderstatus, stateName, unit, cName and the times, keep
 * whatever the server sent.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 合同: a purchase contract between a buyer (party A, the A_ fields) and a supplier (party B, the
 * B_ fields). agreementstate: 1 new, 2 supplier replied, 3 buyer edited, 4 supplier edited,
 * 5 buyer signed, 6 supplier signed, 7 signed, 8 terminated; stateName is its text.
 * cid / cName are the chosen terms, content their HTML; agreementprove is the additional-remarks
 * choice, agreementdesc its text. A_address / B_address are region ids. Times are
 * "yyyy-MM-dd HH:mm:ss". Sent back as JSON by agreement/Save, so the field names are the wire names.
 */
public class ContractEntity implements Serializable {
    private int id;
    /**
     * orderId is a long while id is an int, so the two ids are not interchangeable.
     */
    private long orderId;
    private int orderstatus;
    /**
     * setAgreementstate does not touch stateName, which has no setter, so after a local change the
     * number and its text can differ.
     */
    private int agreementstate;
    private String stateName;
    private String agreementtitle;
    private String productName;
    private int num;
    /**
     * price is a double and num an int, and no total is stored; any amount shown is derived
     * outside this class.
     */
    private double price;
    private String unit;
    /**
     * setCid does not change cName or content. A new choice of terms needs setContent as well, and
     * cName stays as the server sent it.
     */
    private int cid;
    private String cName;
    private String content;
    private String agreementdesc;
    /**
     * agreementprove is a boolean whose getter is getAgreementprove, not isAgreementprove, so
     * callers must use that name.
     */
    private boolean agreementprove;
    /**
     * These times stay as the server's text and are never parsed here.
     */
    private String createTime;
    private String lastEditTime;
    private String lastEditDetail;

    /**
     * The upper-case, underscored field names are the wire names. Each setter takes a lower-case
     * parameter, for example a_name, and assigns it to the field, for example A_name.
     */
    private String A_name;
    private String A_phone;
    /**
     * A_address is an int region id and A_regionpath is separate text. Setting one does not update
     * the other, so a new region needs both setters called.
     */
    private int A_address;
    private String A_regionpath;
    private String A_addressdesc;

    private String B_name;
    private String B_phone;
    /**
     * The B_ fields mirror the A_ fields for the supplier, with the same rule that address and
     * regionpath are set independently.
     */
    private int B_address;
    private String B_regionpath;
    private String B_addressdesc;

    public int getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public int getAgreementstate() {
        return agreementstate;
    }

    public void setAgreementstate(int agreementstate) {
        this.agreementstate = agreementstate;
    }

    public String getStateName() {
        return stateName;
    }

    public String getAgreementtitle() {
        return agreementtitle;
    }

    public void setAgreementtitle(String agreementtitle) {
        this.agreementtitle = agreementtitle;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getcName() {
        return cName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAgreementdesc() {
        return agreementdesc;
    }

    public void setAgreementdesc(String agreementdesc) {
        this.agreementdesc = agreementdesc;
    }

    public boolean getAgreementprove() {
        return agreementprove;
    }

    public void setAgreementprove(boolean agreementprove) {
        this.agreementprove = agreementprove;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLastEditTime() {
        return lastEditTime;
    }

    public String getLastEditDetail() {
        return lastEditDetail;
    }

    public String getA_name() {
        return A_name;
    }

    public void setA_name(String a_name) {
        A_name = a_name;
    }

    public String getA_phone() {
        return A_phone;
    }

    public void setA_phone(String a_phone) {
        A_phone = a_phone;
    }

    public int getA_address() {
        return A_address;
    }

    public void setA_address(int a_address) {
        A_address = a_address;
    }

    public String getA_regionpath() {
        return A_regionpath;
    }

    public void setA_regionpath(String a_regionpath) {
        A_regionpath = a_regionpath;
    }

    public String getA_addressdesc() {
        return A_addressdesc;
    }

    public void setA_addressdesc(String a_addressdesc) {
        A_addressdesc = a_addressdesc;
    }

    public String getB_name() {
        return B_name;
    }

    public void setB_name(String b_name) {
        B_name = b_name;
    }

    public String getB_phone() {
        return B_phone;
    }

    public void setB_phone(String b_phone) {
        B_phone = b_phone;
    }

    public int getB_address() {
        return B_address;
    }

    public void setB_address(int b_address) {
        B_address = b_address;
    }

    public String getB_regionpath() {
        return B_regionpath;
    }

    public void setB_regionpath(String b_regionpath) {
        B_regionpath = b_regionpath;
    }

    public String getB_addressdesc() {
        return B_addressdesc;
    }

    public void setB_addressdesc(String b_addressdesc) {
        B_addressdesc = b_addressdesc;
    }
}
