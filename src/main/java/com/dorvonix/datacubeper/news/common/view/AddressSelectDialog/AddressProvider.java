package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

import java.util.List;

/**
 * AddressProvider – 地区信息提供者
 * <p>
 * 提供省市区镇三级联动显示的地区信息
 */
public interface AddressProvider {

    /**
     * provideProvinces – 提供所有省，相应显示在界面最左侧的列选择器
     *
     * @param addressReceiver - 地区信息接收者
     */
    void provideProvinces(AddressReceiver<Province> addressReceiver);

    /**
     * provideCitiesWith – 提供指定省下面的所有市，相应显示在界面中间的列选择器
     *
     * @param province        - 市所属的省
     * @param addressReceiver - 地区信息接收者
     */
    void provideCitiesWith(Province province, AddressReceiver<City> addressReceiver);

    /**
     * provideCountiesWith – 提供指定市下面的所有区县镇，相应显示在界面右侧的列选择器
     *
     * @param city            - 区县镇所属的市
     * @param addressReceiver - 地区信息接收者
     */
    void provideCountiesWith(City city, AddressReceiver<County> addressReceiver);

    /**
     * provideStreetsWith – 提供指定区县镇下的所有街道，如果街道不存在，那么这里为空实现即可
     *
     * @param county          - 街道所属的区县镇
     * @param addressReceiver - 地区信息接收者
     */
    void provideStreetsWith(County county, AddressReceiver<Street> addressReceiver);

    /**
     * AddressReceiver 地区信息接收者
     *
     * @param <T> - 地区类型
     */
    interface AddressReceiver<T> {
        /**
         * A provider may never call send: DefaultAddressProvider never does, and MyAddressProvider
         * skips levels deeper than its type. A list may arrive from a network callback after the
         * provide method has returned.
         */
        void send(List<T> addresses);
    }
}
