/*
 * Lets the user view, replace and submit one photo of a hand-held bank card, stored under busType
 * "p_bank_card_front". On view creation loadData asks for stored images with opType "00" and keeps
 * the url of the matching record in mFront, showing it prefixed with the base uri. Tapping the
 * image opens a single-choice Album picker with camera; the picked file is previewed at once and
 * uploaded, and a successful upload overwrites mFront with the returned url. Submit requires
 * mFront to be non-empty, sends a one-entry img_list with opType "01" and closes the host activity
 * with RESULT_OK on code 1.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
 * 手持银行卡
 */
public class UploadHandBankCardReceiptFragment extends Fragment implements View.OnClickListener {

    /**
     * Single preview; despite its name it shows the hand-held bank card image.
     */
    private ImageView mImageViewFront;
    /**
     * Relative server url of the image; null until loadData finds a match or an upload succeeds.
     */
    private String mFront;
    /**
     * Key used both to pick this record out of the loadData response and to tag uploads and the
     * submitted entry.
     */
    private final String RESULT_CODE_IMAGE_FRONT = "p_bank_card_front";

    private UpLoadImageLogic mLogic;

    /**
     * All three request types add their subscriptions here so one clear in onDestroyView cancels
     * them.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_up_load_hand_bank_card, container, false);
        mImageViewFront = root.findViewById(R.id.image_view_hand_id_card_front);
        root.findViewById(R.id.button_submit).setOnClickListener(this);
        mImageViewFront.setOnClickListener(this);
        mLogic = new UpLoadImageLogic();
        // Called last, after the view and listeners exist, since its callback loads into
        // mImageViewFront.
        loadData();
        return root;
    }

    private void loadData() {
        // Dismissed by onError or onNext, whichever the request reaches.
        RemindUtil.remindHUD(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("opType", "00");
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
                // Non-success codes are ignored without a message, leaving the preview empty.
                if (topBean.getCode() == 1) {
                    JSONArray objs = topBean.getResponse().optJSONArray("respData");
                    if (objs != null) {
                        // Records for other busTypes in the same response are skipped; with
                        // several matches the last one sets mFront.
                        for (int i = 0; i < objs.length(); i++) {
                            if (RESULT_CODE_IMAGE_FRONT.equals(objs.optJSONObject(i).optString("busType"))) {
                                mFront = objs.optJSONObject(i).optString("url");
                                // Only the display address gets the base uri; mFront stays
                                // relative for submit.
                                Glide.with(getActivity()).load(RequestHelper.gainBaseUri() + mFront).thumbnail(0.1f).into(mImageViewFront);
                            }
                        }
                    }
                }
            }
        }));
    }

    private void uploadFile(File file, String busType) {
        // Offline check happens before the HUD, so an early return leaves no HUD open.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(getActivity());
        Log.e("2018", "pos资料，上传图片");
        // Multipart parts: user id, key, busType and the image file as "img_resource".
        Map<String, RequestBody> parameters = HttpParameterBuilder.newBuilder()
                .addParameter("user_id", BaseApplication.getUser_id())
                .addParameter("key", BaseApplication.getKey())
                .addParameter("busType", busType)
                .addParameter("img_resource", file)
                .bulider();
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
                if (topBean.getCode() == 1) {
                    // respData is an object here; its url replaces whatever loadData stored.
                    mFront = topBean.getResponse().optJSONObject("respData").optString("url");
                }
            }
        }));
    }

    private void submit() {
        try {
            RemindUtil.remindHUD(getActivity());
            // Example payload: img_list = [{"busType":"p_bank_card_front","url":mFront}] with
            // opType "01", sent through the loadMerchantsImage call that loadData uses with "00".
            JSONArray imgs = new JSONArray();
            JSONObject front = new JSONObject();
            front.put("busType", RESULT_CODE_IMAGE_FRONT);
            front.put("url", mFront);
            imgs.put(front);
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
                        // Hands RESULT_OK back to the caller and finishes the host activity.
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
                // Blocks submit until a server url exists, from either loadData or a finished
                // upload.
                if (TextUtils.isEmpty(mFront)) {
                    ToastUtils.show(getActivity(), "请完善信息");
                } else {
                    submit();
                }
                break;
            case R.id.image_view_hand_id_card_front:
                Album.image(getActivity()).singleChoice().camera(true).onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        String path = result.get(0).getPath();
                        // The picked image is shown before its upload returns; mFront changes only
                        // when the upload reports code 1.
                        Glide.with(getActivity()).load(path).thumbnail(0.1f).into(mImageViewFront);
                        uploadFile(new File(path), RESULT_CODE_IMAGE_FRONT);
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops late callbacks from reaching views that are being torn down.
        subscriptions.clear();
        super.onDestroyView();
    }
}
