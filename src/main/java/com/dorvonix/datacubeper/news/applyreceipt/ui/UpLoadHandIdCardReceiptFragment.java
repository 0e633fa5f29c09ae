/*
 * Handles one image, the one tagged with busType "p_id_card_front": it shows the stored copy, lets
 * the user pick a new one, and submits its url. onCreateView starts loadData, which queries the
 * server with opType "00" and, for the matching entry, stores its relative url in mFront and loads
 * it into the ImageView. Picking a file shows it locally and calls uploadFile, whose success
 * overwrites mFront with the url the server returns. The submit button sends mFront with opType
 * "01" and closes the activity with RESULT_OK on success, and onDestroyView cancels all pending
 * requests held in the shared CompositeSubscription.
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UpLoadHandIdCardReceiptFragment extends Fragment implements View.OnClickListener {

    private ImageView mImageViewFront;


    /**
     * busType value used three ways: to find this fragment's entry when loading, as a part of the
     * upload, and as the label of the submitted entry.
     */
    private final String RESULT_CODE_IMAGE_FRONT = "p_id_card_front";

    /**
     * Relative image url shared by load, upload and submit; stays null until one of the first two
     * succeeds, and onClick blocks submit while it is empty.
     */
    private String mFront;


    private UpLoadImageLogic mLogic;

    /**
     * Collects every request this fragment starts so that one clear() in onDestroyView cancels
     * them.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_load_hand_id_card, container, false);
        mImageViewFront = view.findViewById(R.id.image_view_hand_id_card_front);

        view.findViewById(R.id.button_submit).setOnClickListener(this);
        mImageViewFront.setOnClickListener(this);

        mLogic = new UpLoadImageLogic();

        // Called each time the view is built, so the stored image is fetched again whenever the
        // view is recreated.
        loadData();

        return view;
    }

    /**
     * Shows a HUD, asks for stored images with opType "00", and on code 1 scans respData for the
     * entry whose busType is "p_id_card_front".
     */
    private void loadData() {
        RemindUtil.remindHUD(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("opType", "00");
        // Subscribing on io and observing on the main thread lets the callbacks below update views
        // and show toasts directly.
        subscriptions.add(new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi().loadMerchantsImage(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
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
                        // A non-1 code dismisses the HUD and changes nothing, so mFront keeps
                        // whatever it held.
                        if (topBean.getCode() == 1) {
                            JSONArray array = topBean.getResponse().optJSONArray("respData");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Example: respData
                                    // [{"busType":"p_id_card_front","url":"/h.jpg"}] sets mFront
                                    // to "/h.jpg"; entries with other busTypes are skipped, and
                                    // because the loop runs to the end, the last match is the one
                                    // kept.
                                    if (RESULT_CODE_IMAGE_FRONT.equals(array.optJSONObject(i).optString("busType"))) {
                                        mFront = array.optJSONObject(i).optString("url");
                                        // The stored url is relative, so RequestHelper's base uri
                                        // is prefixed; a 0.1 thumbnail is shown first while the
                                        // full image loads.
                                        Glide.with(getActivity()).load(RequestHelper.gainBaseUri() + mFront).thumbnail(0.1f).into(mImageViewFront);
                                    }
                                }
                            }
                        }

                    }
                }));
    }


    /**
     * Sends the file with the user id, key and busType as multipart parts; with no network it
     * sends nothing and shows a short toast.
     */
    private void uploadFile(File file, String busType) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(getActivity());
            Log.e("2018", "pos资料，上传图片");

            Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key", BaseApplication.getKey())
                    .addParameter("busType", busType)
                    .addParameter("img_resource", file)
                    .bulider();


            // Only a response code of 1 moves mFront to the new server url; failures leave mFront
            // unchanged even though the preview already shows the new local file.
            subscriptions.add(new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                    .getRequestApi().upLoadMerchantsImage(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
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
                                mFront = topBean.getResponse().optJSONObject("respData").optString("url");
                            }

                        }
                    }));
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a one-entry img_list and posts it with opType "01" to the same endpoint loadData
     * reads from.
     */
    private void submit() {
        try {
            RemindUtil.remindHUD(getActivity());
            JSONArray jsonArray = new JSONArray();
            JSONObject front = new JSONObject();
            front.put("busType", RESULT_CODE_IMAGE_FRONT);
            front.put("url", mFront);
            // The payload becomes e.g. [{"busType":"p_id_card_front","url":"/h.jpg"}] once turned
            // into a string.
            jsonArray.put(front);
            Map<String, String> map = new HashMap<>();
            map.put("img_list", jsonArray.toString());
            map.put("opType", "01");
            subscriptions.add(new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi().loadMerchantsImage(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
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
                            // On code 1 the host activity gets RESULT_OK and closes; any other
                            // code leaves the screen open after showing the server message.
                            if (topBean.getCode() == 1) {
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
                // TextUtils.isEmpty is true for both null and "", so submit needs a non-empty url
                // from a load or upload.
                if (TextUtils.isEmpty(mFront)) {
                    ToastUtils.show(getActivity(), "请完善信息");
                } else {
                    submit();
                }
                break;
            case R.id.image_view_hand_id_card_front:
                // Single-choice picker with the camera allowed; the action runs only after the
                // user confirms an image.
                Album.image(getActivity())
                        .singleChoice()
                        .camera(true)
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                // singleChoice means the result holds exactly the chosen file,
                                // read from index 0.
                                String path = result.get(0).getPath();
                                // The chosen local image is shown before its upload completes, so
                                // the preview may run ahead of mFront.
                                Glide.with(UpLoadHandIdCardReceiptFragment.this.getActivity()).load(path).thumbnail(0.1f).into(mImageViewFront);
                                uploadFile(new File(path), RESULT_CODE_IMAGE_FRONT);
                            }
                        })
                        .start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops callbacks from touching a view that no longer exists; clear()
        // keeps the composite reusable when onCreateView runs again.
        subscriptions.clear();
        super.onDestroyView();
    }
}
