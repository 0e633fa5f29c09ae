/*
 * Checks MyAddressProvider's level-by-level loading against the local API server. Each provide
 * call sends the matching list to a receiver, and the provider type decides how deep the provider
 * goes. The test uses the second entry of each list as the parent of the next level, so the
 * asserted values depend on the order of the server's area data. The assertions directly after
 * each call need send to have run before that call returns.
 */
package com.dorvonix.datacubeper.news.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.AddressProvider;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.City;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.County;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.MyAddressProvider;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.Province;
import com.dorvonix.datacubeper.news.common.view.AddressSelectDialog.Street;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAddressProviderTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Collects what a provider sends; "unsent" until it is called. */
    static class Got<T> implements AddressProvider.AddressReceiver<T> {
        /**
         * list is replaced by whatever the provider sends, null included, so sent is the only way
         * to tell a call with null apart from no call at all.
         */
        List<T> list = new ArrayList<>();
        boolean sent;

        @Override
        public void send(List<T> addresses) {
            list = addresses;
            sent = true;
        }
    }

    @Test
    public void loadsLevelsDownToItsTypeAndNeverStreets() {
        // The AREA type answers down to counties.
        MyAddressProvider area = new MyAddressProvider(RuntimeEnvironment.getApplication(), MyAddressProvider.AREA);
        Got<Province> provinces = new Got<>();
        area.provideProvinces(provinces);
        assertEquals("广东省", provinces.list.get(1).name);
        // Provinces carry a numeric id, while cities are checked by stringId.
        assertEquals(1001, provinces.list.get(1).id);
        Got<City> cities = new Got<>();
        area.provideCitiesWith(provinces.list.get(1), cities);
        assertEquals("440300", cities.list.get(1).stringId);
        Got<County> counties = new Got<>();
        area.provideCountiesWith(cities.list.get(1), counties);
        assertEquals("南山区", counties.list.get(1).name);
        assertEquals(3001, counties.list.get(1).id);
        Got<Street> streets = new Got<>();
        // At the street level the receiver is still called, but with null, so the county level is
        // the last one offered.
        area.provideStreetsWith(counties.list.get(1), streets);
        assertTrue(streets.sent);
        assertNull(streets.list);

        // a CITY provider stops above the counties: its receiver is never called
        Got<County> none = new Got<>();
        new MyAddressProvider(RuntimeEnvironment.getApplication(), MyAddressProvider.CITY).provideCountiesWith(cities.list.get(1), none);
        assertTrue(!none.sent);
    }
}
