/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation from these
 * annotations. Every method is a POST. Most send form-encoded fields and return an RxJava 1
 * Observable of TopBean that issues the request when subscribed; multipart methods upload
 * RequestBody parts, and three of them return a Call that the caller must execute or enqueue.
 * Methods with an "owner" path let the caller choose the endpoint at runtime, and several
 * endpoints can be reached by two methods, one with fixed fields and one taking a free-form map.
 */
package com.dorvonix.datacubeper.request;

import com.dorvonix.datacubeper.bean.TopBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 请求地址
 */
public interface RequestApi {

    /**
     * Multipart upload to a path the caller chooses. Each map key becomes a form-data part name
     * and its RequestBody becomes that part's content. It returns a Call, so nothing is sent until
     * execute() or enqueue() runs.
     */
    @Multipart
    @POST("{owner}") Call<TopBean> requestApplyMess(@Path("owner") String owner, @PartMap Map<String, RequestBody> params);//实名认证

    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL,
     * dropping any path the base URL has. The relative paths elsewhere are appended to the base
     * URL's path instead.
     */
    @FormUrlEncoded
    @POST("/API_PSNL/user/send_message") Observable<TopBean> sendSMS(@FieldMap Map<String, String> params);//验证码

    /**
     * Field and path parameters may come in any order; the path argument only fills {owner}, and
     * the body holds just user_id. Example: requestData("7", "info") posts user_id=7 to the base
     * URL plus info.
     */
    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestData(@Field("user_id") String user_id, @Path("owner") String owner);//获取个人信息

    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestMess(@Field("user_id") String userId, @Field("key") String key, @Path("owner") String owner);//更新个人信息


    /**
     * Multipart like requestApplyMess but at a fixed path. A null map, or a null value in it,
     * makes Retrofit throw IllegalArgumentException when the request is built.
     */
    @Multipart
    @POST("API_PSNL/upload/upload_avatar") Call<TopBean> requestUploadAvatar(@PartMap Map<String, RequestBody> params);//头像

    /**
     * Same multipart shape as the avatar upload; the part names come entirely from the keys the
     * caller puts in the map.
     */
    @Multipart
    @POST("API_PSNL/upload/upload_identify") Call<TopBean> requestUploadIDCard(@PartMap Map<String, RequestBody> params);//一键开卡上传图片

    /**
     * All three values are sent as plain form text, URL-encoded by Retrofit; this interface does
     * no hashing or other transformation.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/setnewpsw") Observable<TopBean> requestResetLogin(@Field("old_password") String old_password, @Field("password") String password,
                                                                              @Field("user_mobile_code") String user_mobile_code);//重置登录密码

    /**
     * Sends one field, psw, unchanged.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/setpaypsw") Observable<TopBean> requestResetPay(@Field("psw") String psw);//重置交易密码

    /**
     * doAction is passed through as given; the same field name also appears in the signup, login
     * and phone-code check requests.
     */
    @FormUrlEncoded
    @POST("API_PSNL/upload/setnewpsw_logout") Observable<TopBean> requestSetNewPsw(@Field("user_mobile") String user_mobile,
                                                                                   @Field("password") String password, @Field("doAction") String doAction);//忘记密码

    /**
     * Five-field signup; the overload below posts to the same path and adds user_unique_code.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/signup") Observable<TopBean> requestSign(@Field("user_mobile") String user_mobile,
                                                                  @Field("user_nickname") String user_nickname, @Field("user_password") String user_password,
                                                                  @Field("doAction") String doAction, @Field("org_number") String org_number);//注册

    /**
     * Java picks this overload by argument count. Passing null for user_unique_code drops that
     * field, which gives the same body as the five-argument version.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/signup") Observable<TopBean> requestSign(@Field("user_mobile") String user_mobile,
                                                                  @Field("user_nickname") String user_nickname, @Field("user_password") String user_password,
                                                                  @Field("doAction") String doAction, @Field("org_number") String org_number,
                                                                  @Field("user_unique_code") String user_unique_code);//注册

    /**
     * Like every Observable here, no request is sent until something subscribes, and each new
     * subscription sends the request again.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/login") Observable<TopBean> requestLogin(@Field("user_mobile") String user_mobile,
                                                                  @Field("user_password") String user_password, @Field("doAction") String doAction,
                                                                  @Field("org_number") String org_number);//登录

    /**
     * Card lookup under the POS_PSNL prefix, using the field bank_card_number. requestCheckCard2
     * instead sends bankcard_num to an API_PSNL path.
     */
    @FormUrlEncoded
    @POST("POS_PSNL/pos/query_bank_card_bin") Observable<TopBean> requestCheckCard(@Field("bank_card_number") String number);//获取卡片信息

    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/checkcard") Observable<TopBean> requestCheckCard2(@Field("bankcard_num") String bankcard_num);//号码验证

    /**
     * The caller chooses the endpoint; only bankcard_id goes in the body.
     */
    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestCard(@Field("bankcard_id") String bankcard_id, @Path("owner") String owner);//获取卡片信息

    /**
     * Map entries become form fields. Retrofit throws IllegalArgumentException for a null map, a
     * null key or a null value, so callers must fill every entry.
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/carddetail") Observable<TopBean> loadCreditBankCardData(@FieldMap Map<String, String> param);//获取具体卡片信息


    /**
     * Same shape as requestCard: bankcard_id in the body, path from the caller.
     */
    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestBill(@Field("bankcard_id") String bankcard_id, @Path("owner") String owner);//获取账单信息

    /**
     * num and page are strings, so the caller formats the numbers itself, for example "10" and
     * "1".
     */
    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestDesign(@Field("num") String num, @Field("page") String page, @Path("owner") String owner);//获取动态信息

    /**
     * Overload of requestDesign chosen by its seven arguments. It uses a fixed path, and its
     * fields go out in parameter order from user_id to store_name.
     */
    @FormUrlEncoded
    @POST("api/get_planning") Observable<TopBean> requestDesign(@Field("user_id") String user_id, @Field("start_time") String start_time,
                                                                @Field("end_time") String end_time, @Field("card_tag") String card_tag, @Field("custom") String custom,
                                                                @Field("card_num") String card_num, @Field("store_name") String store_name);

    /**
     * 获取Banner数据
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/get_user_finance") Observable<TopBean> requestBanner(@FieldMap Map<String, String> params);

    /**
     * 获取交易信息
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/get_pdrw_list") Observable<TopBean> requestTradingRecords(@FieldMap Map<String, String> params);

    /**
     * Posts the caller's map to pd_log_list, the same endpoint that requestPDList reaches with
     * fixed fields.
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/pd_log_list") Observable<TopBean> requestTradingRecordsAll(@FieldMap Map<String, String> params);

    /**
     * 通用请求，路径由调用方指定
     */
    @FormUrlEncoded
    @POST("{owner}") Observable<TopBean> requestCommon(@Path("owner") String owner, @FieldMap Map<String, String> params);

    /**
     * 标记还款计划为已还
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/mark_repayed") Observable<TopBean> requestMarkRepayed(@Field("bankcard_id") String bankcard_id, @Field("is_repayed") String is_repayed);

    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/check_phone_code") Observable<TopBean> requestCheckPhoneCode(@Field("user_mobile") String user_mobile,
                                                                                      @Field("user_mobile_code") String user_mobile_code, @Field("doAction") String doAction);

    /**
     * 绑定联系方式
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/remobile_save") Observable<TopBean> requestBindPhone(@Field("new_mobile") String new_mobile, @Field("user_mobile_code") String user_mobile_code);

    /**
     * Sends two fields, mobile_client_type and mobile_signage, exactly as given.
     */
    @FormUrlEncoded
    @POST("API_PSNL/share/bind_user_mobile_signage") Observable<TopBean> requestBindUserMobile(@Field("mobile_client_type") String mobile_client_type,
                                                                                               @Field("mobile_signage") String mobile_signage);

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/certification") Observable<TopBean> requestCertify(@Field("true_name") String true_name, @Field("id_card") String id_card, @Field("user_mobile") String user_mobile,
                                                                            @Field("user_mobile_code") String user_mobile_code);

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/certification_v2") Observable<TopBean> requestCertify(@Field("true_name") String true_name, @Field("id_card") String id_card);

    /**
     * 绑定支付宝
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/bind_user_alipay") Observable<TopBean> requestBindAlipay(@Field("account") String userTel, @Field("realName") String realName);

    /**
     * 获取账单
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/pd_log_list") Observable<TopBean> requestPDList(@Field("begin_time") String begin_time, @Field("end_time") String end_time,
                                                                              @Field("check_type") String check_type, @Field("page") String page, @Field("num") String num);

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @POST("op/getorderid") Observable<TopBean> requestCreateOrder(@Field("merch_no") String merch_no, @Field("term_no") String term_no,
                                                                  @Field("phone") String phone, @Field("busi_type") String busi_type, @Field("busi_sub_type") String busi_sub_type,
                                                                  @Field("amount") String amount, @Field("area_code") String area_code, @Field("mcc_code") String mcc_code,
                                                                  @Field("org_code") String org_code);

    /**
     * 校验卡片信息
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/bindcard_msg") Observable<TopBean> requestBindCardMsg(@Field("bankcard_num") String bankcard_num, @Field("bankcard_tel") String bankcard_tel);

    /**
     * 绑卡
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/bind_deposit_card") Observable<TopBean> requestInsertCreditCard(@Field("bankcard_num") String bankcard_num, @Field("bankcard_name") String bankcard_name,
                                                                                                 @Field("bankcard_tel") String bankcard_tel, @Field("bind_code") String bind_code);

    /**
     * 查询支行信息
     */
    @FormUrlEncoded
    @POST("POS_PSNL/pos/query_cnaps") Observable<TopBean> requestBranchData(@FieldMap Map<String, String> params);

    /**
     * 获取还款计划
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/generate_planning") Observable<TopBean> requestDesigning(@Field("bankcard_id") String bankcard_id, @Field("repay_dates") String repay_dates,
                                                                                      @Field("repay_total_money") String repay_total_money, @Field("repay_total_count") String repay_total_count, @Field("version") String version);

    /**
     * 确认计划
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/confirm_planning") Observable<TopBean> requestDesignSubmit(@Field("bankcard_id") String bankcard_id, @Field("planning_datas") String planning_datas);

    /**
     * Same path as requestDesignSubmit, but adds request_no and version to the body.
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/confirm_planning") Observable<TopBean> requestConfirmPlan(@Field("bankcard_id") String bankcard_id, @Field("planning_datas") String planning_datas,
                                                                                       @Field("request_no") String request_no, @Field("version") String version);

    /**
     * Map-driven request; the field names come entirely from the caller's keys.
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/create_spider") Observable<TopBean> requestCreateSpider(@FieldMap Map<String, String> params);

    /**
     * Only uid is sent. Checking again means subscribing again, since each subscription sends a
     * fresh request.
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/spider_status") Observable<TopBean> requestSpiderStatus(@Field("uid") String uid);

    /**
     * 通过随机数重新获取数据
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/turn_data") Observable<TopBean> requestTurnData(@Field("uid") String uid, @Field("type") String type, @Field("contents") String contents);

    /**
     * 重新获取数据
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/turn_data") Observable<TopBean> requestReGainData(@Field("uid") String uid, @Field("type") String type);

    /**
     * 新建单笔计划
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/create_single_planning") Observable<TopBean> requestInserBill(@Field("bankcard_id") String bankcard_id, @Field("planning_timestamp") String planning_timestamp,
                                                                                           @Field("planning_type") String planning_type, @Field("planning_money") String planning_money,
                                                                                           @Field("request_no") String request_no, @Field("remarks") String remarks);

    /**
     * Unlike confirm_planning, this path is sent bankcard_id, planning_datas and request_no, but
     * no version field.
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/confirm_recharge_planning") Observable<TopBean> requestConfirmPlanning(@Field("bankcard_id") String bankcard_id,
                                                                                                    @Field("planning_datas") String planning_datas, @Field("request_no") String request_no);

    /**
     * 绑定银行卡
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/add_userbankcard") Observable<TopBean> requestInsertCard(@FieldMap Map<String, String> params);

    /**
     * 更新卡片信息
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/editcard") Observable<TopBean> requestEditCard(@FieldMap Map<String, String> params);

    /**
     * Fixed-field overload of requestEditCard, sent to the same editcard path as the map version
     * above; Java chooses between them by parameter types.
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/editcard") Observable<TopBean> requestEditCard(@Field("bankcard_num") String bankcard_num, @Field("cvv2") String cvv2,
                                                                                @Field("bill_day") String bill_day, @Field("repay_day_date") String repay_day_date, @Field("expiry_date") String expiry_date);

    /**
     * Posts to updatecard, which is a different path from both requestEditCard overloads.
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/updatecard") Observable<TopBean> requestEditCard2(@FieldMap Map<String, String> params);

    /**
     * 兑换码升级
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/active_code_to_vip") Observable<TopBean> requestUpgradeWithCode(@Field("activation_code") String activation_code);

    /**
     * The caller's map is forwarded unchanged as form fields.
     */
    @FormUrlEncoded
    @POST("API_PSNL/share/set_upgrade_apply") Observable<TopBean> requestUpgradeApply(@FieldMap Map<String, String> params);

    /**
     * Forwards trade_no, out_trade_no, trade_amount and pay_status, all as strings, in that order.
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/order_notify") Observable<TopBean> requestOrderNotify(@Field("trade_no") String trade_no, @Field("out_trade_no") String out_trade_no,
                                                                                  @Field("trade_amount") String trade_amount, @Field("pay_status") String pay_status);

    @FormUrlEncoded
    @POST("API_PSNL/news-information/get_news_list") Observable<TopBean> requestInformation(@FieldMap Map<String, String> params);

    /**
     * Overload of requestCreateOrder chosen by its three arguments. It posts to
     * payment/create_order, whereas the nine-argument version posts to op/getorderid.
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/create_order") Observable<TopBean> requestCreateOrder(@Field("payment_code") String payment_code, @Field("trade_type") String trade_type,
                                                                                  @Field("amount") String amount);

    /**
     * Takes a caller map and posts to upgrade_vip_create_order; requestVipData below uses the same
     * map shape for upgrade_vip_menu_detail.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/upgrade_vip_create_order") Observable<TopBean> requestOpenVip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("API_PSNL/user/upgrade_vip_menu_detail") Observable<TopBean> requestVipData(@FieldMap Map<String, String> params);

    /**
     * The amount is sent as a string, so the caller fixes its format, for example "100.00".
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_recharge") Observable<TopBean> requestHLBRecharge(@Field("bankcard_id") String bankcard_id, @Field("rechargeAmount") String rechargeAmount);

    /**
     * isQueryPoundage is a string flag forwarded untouched alongside the amount;
     * requestWithdrawMerchant sends the same flag.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_withdraw") Observable<TopBean> requestHLBWithDraw(@Field("bankcard_id") String bankcard_id, @Field("withdrawAmount") String withdrawAmount,
                                                                               @Field("isQueryPoundage") String isQueryPoundage);

    /**
     * Adds withdrawType to the fields of requestHLBWithDraw and posts to hlb_withdraw_merchant.
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_withdraw_merchant") Observable<TopBean> requestWithdrawMerchant(@Field("bankcard_id") String bankcard_id, @Field("withdrawType") String withdrawType,
                                                                                             @Field("withdrawAmount") String withdrawAmount, @Field("isQueryPoundage") String isQueryPoundage);

    /**
     * A time range plus paging fields, all sent as strings in parameter order.
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/commission_withdraw_list") Observable<TopBean> requestWithDrawList(@Field("begin_time") String begin_time, @Field("end_time") String end_time,
                                                                                               @Field("num") String num, @Field("page") String page);

    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/get_bankcard_list") Observable<TopBean> loadCreditCardData(@FieldMap Map<String, String> params);

    /**
     * Paging here uses pageSize, not the num field that the other list requests use.
     */
    @FormUrlEncoded
    @POST("API_PSNL/share/get_member_list") Observable<TopBean> requestMemberData(@Field("member_type") String member_type, @Field("pageSize") String pageSize,
                                                                                  @Field("page") String page);

    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/hlb_quickpay_bindcard") Observable<TopBean> submitOpenAutoPlan(@FieldMap Map<String, String> params);

    /**
     * Multipart, but it returns an Observable, so the upload starts on subscription instead of
     * through execute() or enqueue().
     */
    @Multipart
    @POST("POS_PSNL/planning/confirm_submit_planning") Observable<TopBean> submitAdjust(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("POS_PSNL/planning/get_merchant_rule") Observable<TopBean> loadMerchantTypeList(@FieldMap Map<String, String> params);

    /**
     * Map form of the create_bill request; requestAddPay below sends to the same path with eight
     * fixed fields.
     */
    @FormUrlEncoded
    @POST("POS_PSNL/api/create_bill") Observable<TopBean> submitAddPay(@FieldMap Map<String, String> params);

    /**
     * Fixed-field create_bill. Any null argument is left out of the form, so this can send fewer
     * than eight fields.
     */
    @FormUrlEncoded
    @POST("POS_PSNL/api/create_bill") Observable<TopBean> requestAddPay(@Field("user_bankcard_id") String user_bankcard_id, @Field("trade_type") String trade_type,
                                                                        @Field("trade_date") String trade_date, @Field("trade_amount") String trade_amount,
                                                                        @Field("area_province") String area_province, @Field("area_city") String area_city,
                                                                        @Field("bussiness_type") String bussiness_type, @Field("request_no") String request_no);

    /**
     * Posts to set_merchant_rule, while loadMerchantTypeList reads from get_merchant_rule.
     */
    @FormUrlEncoded @POST("POS_PSNL/planning/set_merchant_rule")
    Observable<TopBean> submitMerchantRules(@FieldMap Map<String, String> params);

    /**
     * The caller's map must have no null keys or values; Retrofit rejects those before sending.
     */
    @FormUrlEncoded @POST("API_PSNL/planning/cancel_planning")
    Observable<TopBean> cancelPlan(@FieldMap Map<String, String> params);

    /**
     * Returns the raw body as a String. The Retrofit instance therefore needs a converter that
     * produces String, such as a scalars converter, registered before any JSON converter that
     * would try to parse it.
     */
    @FormUrlEncoded @POST("POS_PSNL/planning/generate_planning")
    Observable<String> getAdjust(@FieldMap Map<String, String> params);

    /**
     * The leading slash again resolves from the host root instead of under the base URL's path.
     */
    @FormUrlEncoded @POST("/API_PSNL/api/card_evaluation_check_status")
    Observable<TopBean> checkTestResultOrder(@FieldMap Map<String, String> params);

    //商户收款
    @FormUrlEncoded @POST("API_PSNL/user/get_org_home")
    Observable<TopBean> loadHomeIconData(@FieldMap Map<String, String> param);

    /**
     * Part of the yibao group of requests that follows; each one forwards the caller's map
     * unchanged as form fields.
     */
    @FormUrlEncoded @POST("API_PSNL/yibao/get_city_code")
    Observable<TopBean> loadProvinceCityArea(@FieldMap Map<String, String> param);

    @FormUrlEncoded @POST("API_PSNL/yibao/create_order")
    Observable<TopBean> createMerchantsOrder(@FieldMap Map<String, String> param);

    /**
     * Multipart Observable upload; each map key names one part, and null values throw before
     * anything is sent.
     */
    @Multipart @POST("API_PSNL/upload/upload_pic")
    Observable<TopBean> upLoadMerchantsImage(@PartMap Map<String, RequestBody> params);

    /**
     * Map-driven request to apply_product, posted as form fields.
     */
    @FormUrlEncoded @POST("API_PSNL/yibao/apply_product")
    Observable<TopBean> openMerchantsProduct(@FieldMap Map<String, String> param);

    @FormUrlEncoded @POST("API_PSNL/yibao/get_bill_list")
    Observable<TopBean> loadMerchantDetail(@FieldMap Map<String, String> param);

    //商户收款变更

    @FormUrlEncoded @POST("API_PSNL/yibao/setup_basic")
    Observable<TopBean> loadCollectBaseInfo(@FieldMap Map<String, String> param);

    /**
     * Posts form fields, not multipart parts, even though the path is setup_pic.
     */
    @FormUrlEncoded @POST("API_PSNL/yibao/setup_pic")
    Observable<TopBean> loadMerchantsImage(@FieldMap Map<String, String> param);

    /**
     * Form-encoded request to setup_settlement with the caller's map.
     */
    @FormUrlEncoded @POST("API_PSNL/yibao/setup_settlement")
    Observable<TopBean> loadCollectSettle(@FieldMap Map<String, String> param);

    /**
     * Status query for the yibao setup paths; like the methods next to it, it forwards the
     * caller's map unchanged.
     */
    @FormUrlEncoded @POST("API_PSNL/yibao/get_apply_status")
    Observable<TopBean> loadCollectionOpenStatus(@FieldMap Map<String, String> param);

    //get planning
    @FormUrlEncoded @POST("API_PSNL/planing/getplanning2")
    Observable<TopBean> loadPlaningData(@FieldMap Map<String, String> param);
}
