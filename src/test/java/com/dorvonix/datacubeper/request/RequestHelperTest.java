package com.dorvonix.datacubeper.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvonix.datacubeper.ApiServerRule;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private RequestApi api(boolean user) {
        return new RequestHelper(user, true, user, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();
    }

    @Test
    public void signUpThenLogInThenUseTheSession() {
        java.util.Map<String, String> sms = new java.util.HashMap<>();
        sms.put("user_mobile", "13800000001");
        sms.put("org_number", "1001");
        sms.put("message_type", "register");
        assertEquals(1, api(false).sendSMS(sms).toBlocking().single().getCode());
        String code = api.server.lastSmsCode("13800000001");
        assertEquals(1, api(false).requestCheckPhoneCode("13800000001", code, "register").toBlocking().single().getCode());
        TopBean signed = api(false).requestSign("13800000001", "Ann", "pw1234", "signup", "1001").toBlocking().single();
        assertEquals(signed.getMessage(), 1, signed.getCode());

        TopBean login = api(false).requestLogin("13800000001", "pw1234", "login", "1001").toBlocking().single();
        assertEquals(1, login.getCode());
        JSONObject data = login.getResponse().optJSONObject("respData");
        assertFalse(data.optString("key").isEmpty());

        // The helper adds the session's user_id and key to a call that sends neither.
        BaseApplication.setUser_id(data.optString("user_id"));
        BaseApplication.setKey(data.optString("key"));
        assertEquals(1, api(true).requestResetPay("123456").toBlocking().single().getCode());
        assertEquals(0, api(false).requestResetPay("123456").toBlocking().single().getCode());
    }

    @Test
    public void wrongPasswordGivesCodeZeroAndTheServersMessage() {
        api.server.state.addUser("13800000002", "Bo", "right", "1001", null);
        TopBean login = api(false).requestLogin("13800000002", "wrong", "login", "1001").toBlocking().single();
        assertEquals(0, login.getCode());
        assertEquals("密码错误", login.getMessage());
    }

    @Test
    public void transFillsTheTypedListFromRespData() throws Exception {
        String body = "{\"respCode\":\"0000\",\"respDesc\":\"ok\",\"respData\":[{\"id\":\"7\",\"bankcard_num\":\"6225880011112222\"},{\"id\":\"8\"}]}";
        TopBean<?> topBean = (TopBean<?>) new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class)
                .responseBodyConverter(TopBean.class, new java.lang.annotation.Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), body));
        assertEquals(2, topBean.getData().size());
        assertEquals("6225880011112222", ((CardBean) topBean.getData().get(0)).getBankcard_num());
        assertTrue(new TopBean<>().getData().isEmpty());
    }
}
