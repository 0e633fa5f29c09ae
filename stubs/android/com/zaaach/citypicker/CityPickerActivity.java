// Replaces com.zaaach.citypicker.CityPickerActivity (CityPicker 1.x), which no registry serves.
// Needs <activity android:name="com.zaaach.citypicker.CityPickerActivity" /> in the manifest.
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** A list of cities; tapping one finishes with RESULT_OK and the name in extra "picked_city". */
public class CityPickerActivity extends Activity {
    public static final String KEY_PICKED_CITY = "picked_city";
    /** Municipalities, province and region capitals, and other large cities. */
    static final String[] CITIES = {"北京", "上海", "天津", "重庆", "石家庄", "太原", "呼和浩特",
            "沈阳", "长春", "哈尔滨", "南京", "杭州", "合肥", "福州", "南昌", "济南", "郑州", "武汉",
            "长沙", "广州", "南宁", "海口", "成都", "贵阳", "昆明", "拉萨", "西安", "兰州", "西宁",
            "银川", "乌鲁木齐", "香港", "澳门", "台北", "深圳", "大连", "青岛", "宁波", "厦门", "苏州",
            "无锡", "佛山", "东莞", "温州", "泉州", "烟台", "珠海", "洛阳", "唐山", "徐州"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        ListView listView = new ListView(this);
        // This stub offers only the fixed CITIES list; the library's picker also has a search box,
        // a letter index bar and hot cities.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITIES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(KEY_PICKED_CITY, CITIES[position]));
                finish();
            }
        });
        setContentView(listView);
    }
}
