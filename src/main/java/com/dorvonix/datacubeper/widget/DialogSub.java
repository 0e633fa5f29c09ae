/*
 * Builds and shows a two-column region picker dialog. Provinces are parsed once per instance from
 * a bundled JSON asset, and tapping a province refills one shared city list in place through its
 * adapter. The province handler stores the tapped index in a one-element array, and the city
 * handler later reads it to report the province and city pair, dismissing the dialog first. When
 * the dialog opens, the first province is checked and its cities are filled by calling that same
 * handler directly.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvonix.datacubeper.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择对话框：左列省份，右列城市，点城市即选定。数据来自 assets/province_city.json，
 * 格式 [{"name":"省份","city":["城市",...]},...]
 */
public class DialogSub {

    public interface CityPickerListener {
        void picker(String province, String city);
    }

    private Activity activity;
    /**
     * Cached parsed asset. It is null until the first showLocalCityPicker call, and if loading
     * fails it holds an empty array, so a failed load is never retried.
     */
    private JSONArray provinces;

    public DialogSub(Activity activity) {
        this.activity = activity;
    }

    public void showLocalCityPicker(final CityPickerListener listener) {
        if (provinces == null) {
            provinces = loadProvinces();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sub, null);
        ListView provinceList = view.findViewById(R.id.show_province);
        ListView cityList = view.findViewById(R.id.show_city);

        final List<String> provinceNames = new ArrayList<>();
        // A province entry without a name gives an empty string from optString rather than
        // failing.
        for (int i = 0; i < provinces.length(); i++) {
            provinceNames.add(provinces.optJSONObject(i).optString("name"));
        }
        final List<String> cities = new ArrayList<>();
        final ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, cities);
        // Single choice mode together with the activated row layout keeps the tapped province
        // highlighted.
        provinceList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, provinceNames));
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList.setAdapter(cityAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("商户所在地区")
                .setView(view)
                .setNegativeButton("取消", null)
                .show();

        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals. It starts at 0, which matches the first province shown at the end of this
        // method.
        final int[] picked = {0};
        AdapterView.OnItemClickListener provinceClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                picked[0] = position;
                // Clearing and refilling the very list the city adapter wraps, then calling
                // notifyDataSetChanged, updates the right column without a new adapter.
                cities.clear();
                JSONArray array = provinces.optJSONObject(position).optJSONArray("city");
                for (int i = 0; i < array.length(); i++) {
                    cities.add(array.optString(i));
                }
                cityAdapter.notifyDataSetChanged();
            }
        };
        provinceList.setOnItemClickListener(provinceClick);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                listener.picker(provinceNames.get(picked[0]), cities.get(position));
            }
        });
        //先显示第一个省份的城市
        if (!provinceNames.isEmpty()) {
            provinceList.setItemChecked(0, true);
            // The handler is called directly with a null view, which it never reads. The checked
            // state is set separately because a direct call does not pass through the ListView.
            provinceClick.onItemClick(provinceList, null, 0, 0);
        }
    }

    /**
     * Reads the whole asset into memory in 4096-byte chunks and decodes it as UTF-8. Any failure,
     * such as a missing file or malformed JSON, is printed and yields an empty array, so the
     * picker then shows no provinces and skips the initial fill.
     */
    private JSONArray loadProvinces() {
        try {
            InputStream in = activity.getAssets().open("province_city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
