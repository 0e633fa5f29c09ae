/*
 * Provider whose every method, including the extra overloads keyed by numeric id, has an empty
 * body, so any receiver passed in is never called and no address lists are delivered.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

import android.content.Context;

/**
 * DefaultAddressProvider – 默认的地区信息提供者（空实现）
 */

public class DefaultAddressProvider implements AddressProvider {

    /**
     * The context is accepted but not stored.
     */
    public DefaultAddressProvider(Context context) {
    }

    @Override
    public void provideProvinces(final AddressReceiver<Province> addressReceiver) {

    }

    @Override
    public void provideCitiesWith(Province province, AddressReceiver<City> addressReceiver) {

    }

    @Override
    public void provideCountiesWith(City city, AddressReceiver<County> addressReceiver) {

    }

    @Override
    public void provideStreetsWith(County county, AddressReceiver<Street> addressReceiver) {

    }

    /**
     * These id-based overloads are not declared by AddressProvider and are empty like the
     * overrides.
     */
    public void provideCitiesWith(int provinceId, final AddressReceiver<City> addressReceiver) {

    }

    public void provideCountiesWith(int cityId, final AddressReceiver<County> addressReceiver) {

    }

    public void provideStreetsWith(final int countyId, final AddressReceiver<Street> addressReceiver) {

    }
}
