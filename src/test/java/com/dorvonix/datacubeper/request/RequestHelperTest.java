/*
 * Feeds a JSON envelope through the converter factory in its trans mode, with CardBean as the
 * element class, and checks that the respData array comes back as a typed list inside a TopBean.
 * The converter is requested straight from the factory with no annotations and a null third
 * argument, so nothing beyond the factory and its converter runs.
 */
package com.dorvonix.datacubeper.request;

import static org.junit.Assert.assertEquals;

import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    @Test
    public void transFillsTheTypedListFromRespData() throws Exception {
        // Two elements, and the second has only an id, so a size of 2 shows that an element with
        // missing fields is still kept.
        String body = "{\"respCode\":\"0000\",\"respDesc\":\"ok\",\"respData\":[{\"id\":\"7\",\"bankcard_num\":\"6225880011112222\"},{\"id\":\"8\"}]}";
        TopBean<?> topBean = (TopBean<?>) new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class)
                .responseBodyConverter(TopBean.class, new java.lang.annotation.Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), body));
        assertEquals(2, topBean.getData().size());
        // The cast to CardBean only succeeds if the element class given to the factory was used to
        // build the list items.
        assertEquals("6225880011112222", ((CardBean) topBean.getData().get(0)).getBankcard_num());
    }
}
