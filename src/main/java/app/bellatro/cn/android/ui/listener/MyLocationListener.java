package app.bellatro.cn.android.ui.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Keeps the address of the latest location fix: BellatroApp registers it with the location
 * client, and AreaHelper reads the names to preselect the user's area in the area picker. Each
 * name is "" until a fix brings one, never null.
 */
public class MyLocationListener implements BDLocationListener {

    private volatile String province = "";
    private volatile String city = "";
    private volatile String district = "";

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        province = location.getProvince() == null ? "" : location.getProvince();
        city = location.getCity() == null ? "" : location.getCity();
        district = location.getDistrict() == null ? "" : location.getDistrict();
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
