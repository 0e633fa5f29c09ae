/*
 * Loads province, city and county lists from the server's loadProvinceCityArea request and hands
 * each list to the caller's receiver. The levels chain: the province request sends the fixed
 * cityCode "1", a chosen province's areaCode becomes the cityCode of the city request, and a
 * chosen city's areaCode the cityCode of the county request. mType caps how deep loading goes, and
 * a level above it leaves the receiver uncalled. Requests run on the io scheduler and results are
 * delivered on the Android main thread.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

import android.content.Context;

import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * MyAddressProvider – 从服务器接口加载省市区信息的地区信息提供者
 * <p>
 * type 决定加载到哪一级（省、市、区），街道始终为空
 */

public class MyAddressProvider implements AddressProvider {

    /**
     * Deepest level to load, compared with the constants below and set once by the constructor; a
     * negative value stops even provinces.
     */
    private int mType = 0;

    /**
     * Levels in order, so mType >= X means level X loads; STREET behaves like AREA because
     * provideStreetsWith never requests.
     */
    public static final int PROVINCE = 0;
    public static final int CITY = 1;
    public static final int AREA = 2;
    public static final int STREET = 3;

    /**
     * Used only to show the error toast.
     */
    private Context mContext;

    public MyAddressProvider(Context context, int type) {
        mType = type;
        mContext = context;
    }

    @Override
    public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
        // True for any type of zero or more, so only a negative type skips provinces.
        if (mType >= PROVINCE) {
            Map<String, String> map = new HashMap<>();
            map.put("cityCode", "1");

            // Each call builds its own helper, so separate requests share no RequestHelper.
            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Network work runs on the io scheduler while onNext and onError run on the main
            // thread, so the receiver is called there.
            requestHelper.getRequestApi().loadProvinceCityArea(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only shows a toast; the receiver is not called, so a
                            // waiting caller gets no list.
                            ToastUtils.show(mContext, "连接失败 " + e.toString());
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // Only code 1 produces a list; any other code, or an error (which is
                            // shown as a toast), leaves the receiver uncalled.
                            if (topBean.getCode() == 1) {
                                // respData holds one object per province with areaCode and
                                // areaName; optString yields an empty string for a missing key.
                                JSONArray jsonArray = topBean.getResponse().optJSONArray("respData");
                                List<Province> provinceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Province province = new Province();
                                    // Ids are list positions offset by 1000, not server ids: the
                                    // third entry gets 1002. stringId carries the code the city
                                    // request sends.
                                    province.id = 1000 + i;
                                    province.stringId = jsonArray.optJSONObject(i).optString("areaCode");
                                    province.name = jsonArray.optJSONObject(i).optString("areaName");
                                    provinceList.add(province);
                                }
                                // Called once per successful response, with an empty list when
                                // respData is empty.
                                addressReceiver.send(provinceList);
                            }
                        }
                    });
        }
    }

    @Override
    public void provideCitiesWith(Province province, final AddressReceiver<City> addressReceiver) {
        // Needs type CITY or deeper; with PROVINCE the receiver is never called.
        if (mType >= CITY) {
            Map<String, String> map = new HashMap<>();
            // The chosen province's areaCode, kept in stringId, selects its cities.
            map.put("cityCode", province.stringId);

            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().loadProvinceCityArea(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(mContext, "连接失败 " + e.toString());
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // As for provinces, only code 1 produces a list.
                            if (topBean.getCode() == 1) {
                                JSONArray jsonArray = topBean.getResponse().optJSONArray("respData");
                                List<City> cityList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    City city = new City();
                                    // Cities are numbered 2000 plus position, restarting for every
                                    // province, so cities of two provinces can share an id.
                                    city.id = 2000 + i;
                                    city.stringId = jsonArray.optJSONObject(i).optString("areaCode");
                                    city.name = jsonArray.optJSONObject(i).optString("areaName");
                                    cityList.add(city);
                                }
                                addressReceiver.send(cityList);
                            }
                        }
                    });
        }
    }

    @Override
    public void provideCountiesWith(City city, final AddressReceiver<County> addressReceiver) {
        // Needs type AREA or STREET.
        if (mType >= AREA) {
            Map<String, String> map = new HashMap<>();
            // Sends the city's areaCode taken from the city response.
            map.put("cityCode", city.stringId);

            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().loadProvinceCityArea(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(mContext, "连接失败 " + e.toString());
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            if (topBean.getCode() == 1) {
                                JSONArray jsonArray = topBean.getResponse().optJSONArray("respData");
                                List<County> countyList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    County county = new County();
                                    // Counties use 3000 plus position, restarting for each city.
                                    county.id = 3000 + i;
                                    county.stringId = jsonArray.optJSONObject(i).optString("areaCode");
                                    county.name = jsonArray.optJSONObject(i).optString("areaName");
                                    countyList.add(county);
                                }
                                addressReceiver.send(countyList);
                            }
                        }
                    });
        }
    }

    @Override
    public void provideStreetsWith(County county, AddressReceiver<Street> addressReceiver) {
        // Sends null rather than an empty list, at once and regardless of mType, so receivers must
        // accept a null list.
        addressReceiver.send(null);
    }
}
