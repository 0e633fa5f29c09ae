/*
 * Callback receiving the chosen province, city, county and street together in one call.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/**
 * OnAddressSelectedListener - 选择最终地址的回调接口
 * <p>
 * 当用户显式确定省市区镇和街道信息后触发回调
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street);
}
