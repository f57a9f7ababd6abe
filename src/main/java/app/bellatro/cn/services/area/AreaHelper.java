/*
 * Keeps the province, city and county tree in application-wide data under one key, and shows a
 * CityPicker over such a tree. cacheProvincesResponse stores a reply once, after inserting a
 * no-limit entry at the head of each list, and getProvincesResponse reads it back. The showArea
 * overloads choose the picker's start selection: the user's located names, the middle province, or
 * beans the caller passes. setRegionName searches the cached tree for an id and reports the
 * matching level to a listener.
 */
package app.bellatro.cn.services.area;

import android.app.Activity;

import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.listener.MyLocationListener;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.response.ProvincesResponse;

import cn.qqtheme.framework.picker.CityPicker;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.AlohaApplication;

public class AreaHelper {


    /**
     * The tree is stored under this key with putData and read back with getData.
     */
    public static final String STR_SP_NAME = "area_sp";

    /**
     * 保存地区信息
     */
    public synchronized static void cacheProvincesResponse(ProvincesResponse provincesResponse) {
        // A reply is stored only while the cache reads null, so the no-limit entries are not added
        // twice.
        if (getProvincesResponse() == null) {
            if (provincesResponse != null && provincesResponse.data != null) {
                // The no-limit province is inserted before the loop, so the loop also visits it.
                // Null entries and entries with a negative id get no no-limit children.
                provincesResponse.data.add(0, ProvincesBean.getNoLimitBean());
                for (ProvincesBean provincesBean : provincesResponse.data) {//添加不限
                    if (provincesBean != null && provincesBean.getId() >= 0) {
                        // A province without cities gets a new list holding only the no-limit
                        // city, so it still has one city row.
                        if (provincesBean.getCity() == null) {
                            provincesBean.setCity(new ArrayList<CityBean>());
                            provincesBean.getCity().add(CityBean.getNoLimitBean());
                        } else {
                            provincesBean.getCity().add(0, CityBean.getNoLimitBean());
                        }

                        List<CityBean> cityBeanList = provincesBean.getCity();
                        for (CityBean cityBean : cityBeanList) {
                            if (cityBean != null && cityBean.getId() >= 0) {
                                // Counties follow the same rule: a fresh list with just the
                                // no-limit county, or that county inserted at index 0.
                                if (cityBean.getCounty() == null) {
                                    cityBean.setCounty(new ArrayList<Countybean>());
                                    cityBean.getCounty().add(Countybean.getNoLimitBean());
                                } else {
                                    cityBean.getCounty().add(0, Countybean.getNoLimitBean());
                                }
                            }
                        }
                    }
                }
            }
            // A null response is stored as well, which leaves the cache reading null and lets a
            // later call fill it.
            AlohaApplication.getInstance().putData(STR_SP_NAME, provincesResponse);
        }

    }

    /**
     * Both methods lock the class, so a read cannot interleave with the check-and-store in
     * cacheProvincesResponse.
     */
    public synchronized static ProvincesResponse getProvincesResponse() {
        return (ProvincesResponse) AlohaApplication.getInstance().getData(STR_SP_NAME);
    }


    /**
     * Names are matched against the cached tree, while the picker shows data, which may be a
     * different list. This path needs a filled cache and non-null location names, or it throws a
     * NullPointerException.
     */
    public static void showArea(Activity activity, CityPicker.OnCityPickListener l, List<ProvincesBean> data, boolean isUserLocation, boolean isShowNoLimitData) {
        if (isUserLocation) {
            MyLocationListener locationListener = BellatroApp.getInstance().myListener;
            String province = locationListener.getProvince();
            String city = locationListener.getCity();
            String county = locationListener.getDistrict();
            ProvincesBean provincesBeanTmp = null;
            CityBean cityBeanTmp = null;
            Countybean countybeanTmp = null;
            List<ProvincesBean> list = AreaHelper.getProvincesResponse().data;
            // The loops do not stop on a match, so repeated names resolve to the last one. A city
            // or county not found stays null.
            for (ProvincesBean provincesBean : list) {
                if (province.equals(provincesBean.getName())) {
                    provincesBeanTmp = provincesBean;
                    List<CityBean> cityBeanList = provincesBean.getCity();
                    for (CityBean cityBean : cityBeanList) {
                        if (city.equals(cityBean.getName())) {
                            cityBeanTmp = cityBean;
                            List<Countybean> countybeanList = cityBean.getCounty();
                            for (Countybean countybean : countybeanList) {
                                if (county.equals(countybean.getName())) {
                                    countybeanTmp = countybean;
                                }
                            }
                        }
                    }
                }
            }
            // When the province is not found, the picker falls back to the middle-province
            // default.
            if (provincesBeanTmp == null) {
                AreaHelper.showArea(activity, l, data, isShowNoLimitData);
            } else {
                CityPicker cityPicker = new CityPicker(activity, data, isShowNoLimitData);
                cityPicker.setSelectedCity(provincesBeanTmp, cityBeanTmp, countybeanTmp);
                cityPicker.setOnCityPickListener(l);
                cityPicker.showAtBottom();
            }
        } else {
            AreaHelper.showArea(activity, l, data, isShowNoLimitData);
        }
    }

    /**
     * Preselects the middle province, e.g. index 17 of 34, then its first city and that city's
     * first county. With empty data no picker is shown. The city and county lists must be
     * non-null.
     */
    private static void showArea(Activity activity, CityPicker.OnCityPickListener l, List<ProvincesBean> data, boolean isShowNoLimitData) {
        CityPicker cityPicker = new CityPicker(activity, data, isShowNoLimitData);
        if (data.size() > 0) {
            ProvincesBean province = data.get(data.size() / 2);
            CityBean cityBean = null;
            Countybean countybean = null;
            if (province.getCity().size() > 0) {
                cityBean = province.getCity().get(0);
                if (cityBean != null) {
                    if (cityBean.getCounty().size() > 0) {
                        countybean = cityBean.getCounty().get(0);
                    }
                }
            }
            cityPicker.setSelectedCity(province, cityBean, countybean);
            cityPicker.setOnCityPickListener(l);
            cityPicker.showAtBottom();
        }
    }

    /**
     * 显示已定位数据
     */
    public static void showArea(Activity activity, CityPicker.OnCityPickListener l, List<ProvincesBean> data,
                                ProvincesBean provincesBean, CityBean cityBean, Countybean countybean,
                                boolean isShowNoLimitData) {
        // The caller's beans become the start selection without any check against data.
        CityPicker cityPicker = new CityPicker(activity, data, isShowNoLimitData);
        cityPicker.setSelectedCity(provincesBean, cityBean, countybean);
        cityPicker.setOnCityPickListener(l);
        cityPicker.showAtBottom();
    }

    /**
     * 通过地区ID 设置区域名称
     */
    public static void setRegionName(CityPicker.OnCityPickListener l, int regionId) {
        // Searches depth first: each province's id, then its cities, then each city's counties. It
        // calls the listener once for the first match, with null for the lower levels. With no
        // match or an empty cache, the listener is never called. A null city or county list
        // throws.
        if (getProvincesResponse() != null) {
            List<ProvincesBean> list = getProvincesResponse().data;
            for (ProvincesBean provincesBean : list) {
                if (regionId == provincesBean.getId()) {
                    l.onCityPickedByBean(provincesBean, null, null, regionId);
                    return;
                } else {
                    List<CityBean> cityBeanList = provincesBean.getCity();
                    for (CityBean cityBean : cityBeanList) {
                        if (regionId == cityBean.getId()) {
                            l.onCityPickedByBean(provincesBean, cityBean, null, regionId);
                            return;
                        } else {
                            List<Countybean> countybeanList = cityBean.getCounty();
                            for (Countybean countybean : countybeanList) {
                                if (regionId == countybean.getId()) {
                                    l.onCityPickedByBean(provincesBean, cityBean, countybean, regionId);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
