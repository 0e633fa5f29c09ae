/*
 * Lets the user view, replace and submit the front and back photos of an ID card. When the view is
 * created, loadData fetches the stored images with opType "00" and shows each record whose busType
 * matches one of the two keys. Tapping an image opens a single-choice Album picker with camera
 * enabled; the picked file is previewed at once and uploaded by uploadFile, whose response url
 * replaces mFront or mBack. Submit runs only once both urls are non-empty; it sends them with
 * opType "01" and, on code 1, ends the host activity with RESULT_OK. Every request joins one
 * CompositeSubscription that onDestroyView clears.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.applyreceipt.logic.UpLoadImageLogic;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 身份证
 */
public class UpLoadIdCardReceiptFragment extends Fragment implements View.OnClickListener {
    /**
     * Previews for the two sides, filled either from the server in loadData or from a locally
     * picked file in onClick.
     */
    private ImageView mImageViewFront, mImageViewBack;
    /**
     * Server-relative urls for each side; they stay null until loadData or an upload succeeds, and
     * the submit button checks both.
     */
    private String mFront, mBack;
    /**
     * busType keys that tie a server image record to one side: loadData matches records by them,
     * uploads are tagged with them and submit labels its entries with them.
     */
    private final String RESULT_CODE_IMAGE_FRONT = "id_card_front";
    private final String RESULT_CODE_IMAGE_BACK = "id_card_back";

    private UpLoadImageLogic mLogic;

    /**
     * Collects every in-flight request so that onDestroyView can unsubscribe them all in one call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_up_load_id_card, container, false);
        mImageViewFront = root.findViewById(R.id.image_view_id_card_front);
        mImageViewBack = root.findViewById(R.id.image_view_id_card_back);
        root.findViewById(R.id.button_submit).setOnClickListener(this);
        mImageViewFront.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        // Views and listeners are bound before loadData because its callback writes into the image
        // views.
        mLogic = new UpLoadImageLogic();
        loadData();
        return root;
    }

    private void loadData() {
        // The HUD opened here is dismissed in onError and onNext; onCompleted does nothing.
        RemindUtil.remindHUD(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("opType", "00");
        RequestHelper helper = new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        Observable<TopBean> idCardReceipt = helper.getRequestApi().loadMerchantsImage(map);
        // The request runs on the io scheduler, while callbacks run on the main thread because
        // they show toasts and load images into views.
        subscriptions.add(idCardReceipt.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                ToastUtils.show(getActivity(), "连接失败 " + e.toString());
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                // Only code 1 counts as success; any other code leaves both urls and previews
                // unchanged with no message.
                if (topBean.getCode() == 1) {
                    JSONArray objs = topBean.getResponse().optJSONArray("respData");
                    if (objs != null) {
                        // Example: respData [{"busType":"id_card_back","url":"a/b.jpg"}] sets
                        // mBack to "a/b.jpg", loads the base uri plus "a/b.jpg" into the back view
                        // and leaves the front empty; if a busType appears twice, the later entry
                        // wins.
                        for (int i = 0; i < objs.length(); i++) {
                            if (RESULT_CODE_IMAGE_FRONT.equals(objs.optJSONObject(i).optString("busType"))) {
                                mFront = objs.optJSONObject(i).optString("url");
                                // mFront keeps the relative url for submit; the base uri is
                                // prepended only to build the address Glide loads.
                                Glide.with(getActivity()).load(RequestHelper.gainBaseUri() + mFront).thumbnail(0.1f).into(mImageViewFront);
                            }
                            if (RESULT_CODE_IMAGE_BACK.equals(objs.optJSONObject(i).optString("busType"))) {
                                mBack = objs.optJSONObject(i).optString("url");
                                Glide.with(getActivity()).load(RequestHelper.gainBaseUri() + mBack).thumbnail(0.1f).into(mImageViewBack);
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * busType picks which field the success callback overwrites; it is final because the anonymous
     * subscriber reads it.
     */
    private void uploadFile(File file, final String busType) {
        // Returning before the HUD is shown means there is nothing to dismiss when offline.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(getActivity());
        Log.e("2018", "pos资料，上传图片");
        // Multipart body with the user id, key, busType and the image file under "img_resource".
        final Map<String, RequestBody> parameters = HttpParameterBuilder.newBuilder()
                .addParameter("user_id", BaseApplication.getUser_id())
                .addParameter("key", BaseApplication.getKey())
                .addParameter("busType", busType)
                .addParameter("img_resource", file)
                .bulider();
        // Unlike loadData and submit, uploads build the helper with all three flags false.
        RequestHelper helper = new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        Observable<TopBean> idCardReceipt = helper.getRequestApi().upLoadMerchantsImage(parameters);
        subscriptions.add(idCardReceipt.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                ToastUtils.show(getActivity(), "连接超时 " + e.toString());
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                ToastUtils.show(getActivity(), topBean.getMessage());
                // Here respData is read as an object holding a single url, not as the array
                // loadData walks.
                if (topBean.getCode() == 1) {
                    // Any busType other than the front key updates mBack.
                    if (busType.equals(RESULT_CODE_IMAGE_FRONT)) {
                        mFront = topBean.getResponse().optJSONObject("respData").optString("url");
                    } else {
                        mBack = topBean.getResponse().optJSONObject("respData").optString("url");
                    }
                }
            }
        }));
    }

    /**
     * Example payload: img_list =
     * [{"busType":"id_card_front","url":mFront},{"busType":"id_card_back","url":mBack}], posted
     * with opType "01" through the same loadMerchantsImage call that loadData uses with "00".
     */
    private void submit() {
        try {
            RemindUtil.remindHUD(getActivity());
            JSONArray imgs = new JSONArray();
            JSONObject front = new JSONObject();
            front.put("busType", RESULT_CODE_IMAGE_FRONT);
            front.put("url", mFront);
            JSONObject back = new JSONObject();
            back.put("busType", RESULT_CODE_IMAGE_BACK);
            back.put("url", mBack);
            imgs.put(front);
            imgs.put(back);
            Map<String, String> map = new HashMap<>();
            map.put("img_list", imgs.toString());
            map.put("opType", "01");
            RequestHelper helper = new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Observable<TopBean> idCardReceipt = helper.getRequestApi().loadMerchantsImage(map);
            subscriptions.add(idCardReceipt.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    RemindUtil.dismiss();
                    ToastUtils.show(getActivity(), "连接失败 " + e.toString());
                }

                @Override
                public void onNext(TopBean topBean) {
                    RemindUtil.dismiss();
                    ToastUtils.show(getActivity(), topBean.getMessage());
                    if (topBean.getCode() == 1) {
                        // Reports success to the caller and closes the activity that hosts this
                        // fragment.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // Submitting requires both sides to hold a server url, from either an earlier load
                // or a finished upload.
                if (TextUtils.isEmpty(mFront) || TextUtils.isEmpty(mBack)) {
                    ToastUtils.show(getActivity(), "请完善信息");
                } else {
                    submit();
                }
                break;
            case R.id.image_view_id_card_front:
                Album.image(getActivity()).singleChoice().camera(true).onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        // The local preview is shown before the upload finishes, so the picture
                        // can change even if the upload later fails and the field keeps its
                        // earlier url.
                        String path = result.get(0).getPath();
                        Glide.with(getActivity()).load(path).thumbnail(0.1f).into(mImageViewFront);
                        uploadFile(new File(path), RESULT_CODE_IMAGE_FRONT);
                    }
                }).start();
                break;
            case R.id.image_view_id_card_back:
                Album.image(getActivity()).singleChoice().camera(true).onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        String path = result.get(0).getPath();
                        Glide.with(getActivity()).load(path).thumbnail(0.1f).into(mImageViewBack);
                        uploadFile(new File(path), RESULT_CODE_IMAGE_BACK);
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops pending callbacks from touching views or toasting after the
        // view is gone.
        subscriptions.clear();
        super.onDestroyView();
    }
}
