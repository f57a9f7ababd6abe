package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a province, a city and a county from the app's area tree on three linked wheels: turning
 * the province wheel refills the city wheel, and turning the city wheel refills the county wheel.
 * A level with no entries is left empty (its wheel hidden) and reported as null.
 * <p>
 * The "no limit" entries of the tree (negative id) are offered only when showNoLimit is true.
 * <p>
 * Confirm reports to the OnCityPickListener, first onCityPicked (names, "" for an empty level)
 * and then onCityPickedByBean (the beans). Both get the same area id: that of the deepest picked
 * level with an id above 0, or the province's id when neither city nor county has one, which
 * makes a "no limit" province negative.
 */
public class CityPicker extends WheelPicker {

    public interface OnCityPickListener {
        void onCityPicked(String province, String city, String county, int areaId);

        void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int areaId);
    }

    private final List<ProvincesBean> provinces;
    private final boolean showNoLimit;
    private ProvincesBean selectedProvince;
    private CityBean selectedCity;
    private Countybean selectedCounty;
    private OnCityPickListener onCityPickListener;

    private List<CityBean> cities = Collections.emptyList();
    private List<Countybean> counties = Collections.emptyList();
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public CityPicker(Activity activity, List<ProvincesBean> data, boolean showNoLimit) {
        super(activity);
        this.showNoLimit = showNoLimit;
        List<ProvincesBean> list = new ArrayList<ProvincesBean>();
        if (data != null) {
            for (ProvincesBean bean : data) {
                if (bean != null && (showNoLimit || bean.getId() >= 0)) {
                    list.add(bean);
                }
            }
        }
        provinces = list;
    }

    /**
     * The entries selected when the picker opens, matched by id; any of them may be null, and an
     * entry not offered leaves that wheel on its first item.
     */
    public void setSelectedCity(ProvincesBean province, CityBean city, Countybean county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnCityPickListener(OnCityPickListener listener) {
        onCityPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        provinceWheel = makeWheel();
        cityWheel = makeWheel();
        countyWheel = makeWheel();
        layout.addView(provinceWheel);
        layout.addView(cityWheel);
        layout.addView(countyWheel);

        String[] names = new String[provinces.size()];
        int provinceIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            ProvincesBean bean = provinces.get(i);
            names[i] = bean.getName();
            if (selectedProvince != null && bean.getId() == selectedProvince.getId()) {
                provinceIndex = i;
            }
        }
        setWheelItems(provinceWheel, names, provinceIndex);
        fillCities(selectedCity, selectedCounty);

        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null, null);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCounties(null);
            }
        });
        return layout;
    }

    private ProvincesBean currentProvince() {
        return provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
    }

    private CityBean currentCity() {
        return cities.isEmpty() ? null : cities.get(cityWheel.getValue());
    }

    private Countybean currentCounty() {
        return counties.isEmpty() ? null : counties.get(countyWheel.getValue());
    }

    private void fillCities(CityBean select, Countybean selectCounty) {
        ProvincesBean province = currentProvince();
        cities = new ArrayList<CityBean>();
        if (province != null && province.getCity() != null) {
            for (CityBean bean : province.getCity()) {
                if (bean != null && (showNoLimit || bean.getId() >= 0)) {
                    cities.add(bean);
                }
            }
        }
        String[] names = new String[cities.size()];
        int index = 0;
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).getName();
            if (select != null && cities.get(i).getId() == select.getId()) {
                index = i;
            }
        }
        setWheelItems(cityWheel, names, index);
        fillCounties(selectCounty);
    }

    private void fillCounties(Countybean select) {
        CityBean city = currentCity();
        counties = new ArrayList<Countybean>();
        if (city != null && city.getCounty() != null) {
            for (Countybean bean : city.getCounty()) {
                if (bean != null && (showNoLimit || bean.getId() >= 0)) {
                    counties.add(bean);
                }
            }
        }
        String[] names = new String[counties.size()];
        int index = 0;
        for (int i = 0; i < counties.size(); i++) {
            names[i] = counties.get(i).getName();
            if (select != null && counties.get(i).getId() == select.getId()) {
                index = i;
            }
        }
        setWheelItems(countyWheel, names, index);
    }

    @Override
    protected void onSubmit() {
        selectedProvince = currentProvince();
        selectedCity = currentCity();
        selectedCounty = currentCounty();

        int areaId = selectedProvince != null ? selectedProvince.getId() : -1;
        if (selectedCity != null && selectedCity.getId() > 0) {
            areaId = selectedCity.getId();
        }
        if (selectedCounty != null && selectedCounty.getId() > 0) {
            areaId = selectedCounty.getId();
        }

        if (onCityPickListener != null) {
            onCityPickListener.onCityPicked(
                    selectedProvince != null ? selectedProvince.getName() : "",
                    selectedCity != null ? selectedCity.getName() : "",
                    selectedCounty != null ? selectedCounty.getName() : "",
                    areaId);
            onCityPickListener.onCityPickedByBean(selectedProvince, selectedCity, selectedCounty, areaId);
        }
    }
}
