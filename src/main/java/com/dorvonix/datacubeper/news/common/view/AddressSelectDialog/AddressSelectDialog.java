/*
 * Walks the user through four lists, province, city, county and street, in one dialog. Each list
 * is fetched from the AddressProvider through a receiver callback. A tap stores the chosen item
 * and asks the provider for the next level. The header text shows the names picked so far. The
 * listener fires after a street is picked, or after a county whose street list comes back null or
 * empty.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择对话框：按 AddressProvider 逐级列出 省 → 市 → 区县 → 街道，选完最后一级
 * （街道列表为空时到区县为止）回调 OnAddressSelectedListener
 */
public class AddressSelectDialog extends Dialog {
    /**
     * The level constants are the states of mLevel and pick which switch branch handles a tap.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_COUNTY = 2;
    private static final int LEVEL_STREET = 3;

    private AddressProvider mProvider;
    private OnAddressSelectedListener mListener;

    private TextView mTextViewSelected;
    private ArrayAdapter<String> mAdapter;

    /**
     * The level of the list now on screen. It changes only inside showList, when the provider's
     * data arrives, so a tap always indexes the list that is actually shown.
     */
    private int mLevel;
    /**
     * These lists keep the objects behind the names in the adapter, so a list position can be
     * mapped back to the chosen item.
     */
    private List<Province> mProvinces;
    private List<City> mCities;
    private List<County> mCounties;
    private List<Street> mStreets;
    /**
     * The picks made so far. show() resets them to null, and showSelected builds the header from
     * them.
     */
    private Province mProvince;
    private City mCity;
    private County mCounty;

    public AddressSelectDialog(Context context, AddressProvider provider) {
        super(context);
        mProvider = provider;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_address_select_dialog);
        mTextViewSelected = (TextView) findViewById(R.id.text_view_address_selected);
        ListView listView = (ListView) findViewById(R.id.list_view_address);
        // The adapter starts empty. show() and showList fill it, and its list of names is the only
        // data the ListView sees.
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    /**
     * 每次打开都从省开始重新选
     */
    @Override
    public void show() {
        // On the first display super.show() runs onCreate, so mAdapter and mTextViewSelected exist
        // before the lines below use them.
        super.show();
        mProvince = null;
        mCity = null;
        mCounty = null;
        mLevel = LEVEL_PROVINCE;
        showSelected();
        // The old list is cleared at once, so it does not stay on screen while the provider
        // fetches the provinces.
        mAdapter.clear();
        mProvider.provideProvinces(new AddressProvider.AddressReceiver<Province>() {
            @Override
            public void send(List<Province> addresses) {
                mProvinces = addresses;
                List<String> names = new ArrayList<>();
                for (Province province : addresses) {
                    names.add(province.name);
                }
                showList(LEVEL_PROVINCE, names);
            }
        });
    }

    /**
     * Each branch stores the tapped item and requests the next level. For example, tapping
     * position 2 in the province list sets mProvince to mProvinces.get(2) and then asks for that
     * province's cities.
     */
    private void select(int position) {
        switch (mLevel) {
            case LEVEL_PROVINCE:
                mProvince = mProvinces.get(position);
                mProvider.provideCitiesWith(mProvince, new AddressProvider.AddressReceiver<City>() {
                    @Override
                    public void send(List<City> addresses) {
                        mCities = addresses;
                        List<String> names = new ArrayList<>();
                        for (City city : addresses) {
                            names.add(city.name);
                        }
                        showList(LEVEL_CITY, names);
                    }
                });
                break;
            case LEVEL_CITY:
                mCity = mCities.get(position);
                mProvider.provideCountiesWith(mCity, new AddressProvider.AddressReceiver<County>() {
                    @Override
                    public void send(List<County> addresses) {
                        mCounties = addresses;
                        List<String> names = new ArrayList<>();
                        for (County county : addresses) {
                            names.add(county.name);
                        }
                        showList(LEVEL_COUNTY, names);
                    }
                });
                break;
            case LEVEL_COUNTY:
                mCounty = mCounties.get(position);
                mProvider.provideStreetsWith(mCounty, new AddressProvider.AddressReceiver<Street>() {
                    @Override
                    public void send(List<Street> addresses) {
                        // 没有街道：选到区县就结束
                        if (addresses == null || addresses.isEmpty()) {
                            // Passing null as the street tells the listener that the address ends
                            // at the county.
                            selected(null);
                            return;
                        }
                        mStreets = addresses;
                        List<String> names = new ArrayList<>();
                        for (Street street : addresses) {
                            names.add(street.name);
                        }
                        showList(LEVEL_STREET, names);
                    }
                });
                break;
            case LEVEL_STREET:
                // Street is the last level, so the tapped street goes straight to the listener and
                // no new list is loaded.
                selected(mStreets.get(position));
                break;
        }
        // Runs right after each tap, so the header already shows the new pick. For example, after
        // a province and then a city it reads "<province> <city>".
        showSelected();
    }

    private void showList(int level, List<String> names) {
        // mLevel changes here together with the list contents, which keeps the level and the
        // visible names in step.
        mLevel = level;
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    private void showSelected() {
        StringBuilder builder = new StringBuilder();
        if (mProvince != null) builder.append(mProvince.name);
        if (mCity != null) builder.append(" ").append(mCity.name);
        if (mCounty != null) builder.append(" ").append(mCounty.name);
        // The hint is shown only when nothing is picked yet. The street name never appears in the
        // header.
        mTextViewSelected.setText(builder.length() == 0 ? getContext().getString(R.string.merchant_address_hint) : builder.toString());
    }

    private void selected(Street street) {
        if (mListener != null) {
            // The listener gets all four picks at once, and street may be null. Nothing happens
            // when no listener has been set.
            mListener.onAddressSelected(mProvince, mCity, mCounty, street);
        }
    }
}
