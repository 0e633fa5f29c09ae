/*
 * Holds static fields that one screen sets and another reads later, plus a fixed table from bank
 * name to icon resource. Nothing is synchronized or persisted, so values last only as long as the
 * process. Setters simply replace the stored reference.
 */
package com.dorvonix.datacubeper.utils;

import android.support.v4.view.ViewPager;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state kept in memory between screens.
 */
public class DataUtil {

    //银行名称 -> 银行图标，未收录的银行由调用方用 R.drawable.bank_other
    private static final Map<String, Integer> bankIconMap = new HashMap<>();

    static {
        // Keys are matched exactly, so a bank name spelled differently from these entries finds no
        // icon.
        bankIconMap.put("中国银行", R.drawable.bank_icon_zg);
        bankIconMap.put("招商银行", R.drawable.bank_icon_zs);
        bankIconMap.put("光大银行", R.drawable.bank_icon_gd);
        bankIconMap.put("建设银行", R.drawable.bank_icon_js);
        bankIconMap.put("民生银行", R.drawable.bank_icon_ms);
        bankIconMap.put("平安银行", R.drawable.bank_icon_pa);
        bankIconMap.put("浦发银行", R.drawable.bank_icon_pf);
        bankIconMap.put("兴业银行", R.drawable.bank_icon_xy);
        bankIconMap.put("中信银行", R.drawable.bank_icon_zx);
        bankIconMap.put("广发银行", R.drawable.bank_guangdongfazhan);
        bankIconMap.put("农业银行", R.drawable.bank_zhongguonongye);
    }

    //当前操作的卡片
    private static CardBean cardBean;

    //登录页预填的手机号，或实名认证的姓名、规划金额
    private static String mess;

    //登录页是否用 mess 预填手机号
    private static boolean state;

    //交易记录类型 TransRecordActivity.Type_*
    private static int type;

    //主页的 ViewPager
    private static ViewPager viewPager;

    //实名认证返回的数据
    private static JSONObject response;

    private static String vip_status;

    //银行账单导入的银行
    private static ExportEachActivity.ExportBankType exportBankType;

    //实名认证状态
    private static VertifiedActivity.VertifyState vertifyState = VertifiedActivity.VertifyState.VertifyStateNO;

    /**
     * Returns the live map rather than a copy, so a caller's put or remove changes it for every
     * screen.
     */
    public static Map<String, Integer> getBankIconMap() {
        return bankIconMap;
    }

    /**
     * Null until some screen calls setCardBean.
     */
    public static CardBean getCardBean() {
        return cardBean;
    }

    public static void setCardBean(CardBean cardBean) {
        DataUtil.cardBean = cardBean;
    }

    /**
     * Shared by several screens, so a reader sees whatever the last writer stored.
     */
    public static String getMess() {
        return mess;
    }

    public static void setMess(String mess) {
        DataUtil.mess = mess;
    }

    /**
     * Defaults to false.
     */
    public static boolean isState() {
        return state;
    }

    public static void setState(boolean state) {
        DataUtil.state = state;
    }

    /**
     * Defaults to 0 until set.
     */
    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        DataUtil.type = type;
    }

    public static ViewPager getViewPager() {
        return viewPager;
    }

    public static void setViewPager(ViewPager viewPager) {
        DataUtil.viewPager = viewPager;
    }

    /**
     * Stores the reference as given; the object is not copied.
     */
    public static void setResponse(JSONObject response) {
        DataUtil.response = response;
    }

    /**
     * Starts as VertifyStateNO; VertifiedFragment and VertifiedNewFragment read it for their
     * status line and replace it after a successful certification.
     */
    public static VertifiedActivity.VertifyState getVertifyState() {
        return vertifyState;
    }

    public static void setVertifyState(VertifiedActivity.VertifyState vertifyState) {
        DataUtil.vertifyState = vertifyState;
    }

    public static void setVip_status(String vip_status) {
        DataUtil.vip_status = vip_status;
    }

    /**
     * Null until the bank is chosen with the setter.
     */
    public static ExportEachActivity.ExportBankType getExportBankType() {
        return exportBankType;
    }

    public static void setExportBankType(ExportEachActivity.ExportBankType exportBankType) {
        DataUtil.exportBankType = exportBankType;
    }
}
