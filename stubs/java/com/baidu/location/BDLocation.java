// Stand-in for the com.baidu.location library (a device location service, not served by any
// registry): only the members this app calls.
package com.baidu.location;

/**
 * One location fix with its address parts.
 */
public class BDLocation {

    private String province;
    private String city;
    private String district;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
