/*
 * Lets the user view, replace and submit one image, the one tagged with busType "bank_card_front",
 * and talks to the server through RxJava requests built by RequestHelper. When the view is created
 * it asks the server (opType "00") for the stored images. If one has the matching busType, its
 * relative url goes into mFront and is shown. Tapping the image opens a single-choice picker: the
 * chosen file is shown at once and uploaded, and a successful upload replaces mFront with the
 * server's url. Submit sends mFront back with opType "01" and, on success, finishes the host
 * activity with RESULT_OK; every request joins one CompositeSubscription that is cleared when the
 * view is destroyed.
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UpLoadBankCardReceiptFragment extends Fragment implements View.OnClickListener {

    private ImageView mImageViewFront;


    /**
     * busType tag that picks this fragment's entry out of the load response, goes with the upload,
     * and labels the entry in the submitted img_list.
     */
    private final String RESULT_CODE_IMAGE_FRONT = "bank_card_front";


    /**
     * Server-relative url of the current image; null until a load or upload succeeds, and the
     * submit button refuses to send while it is null or empty.
     */
    private String mFront;

    private UpLoadImageLogic mLogic;

    /**
     * Holds every request started here so onDestroyView can cancel them all at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_load_bank_card, container, false);

        mImageViewFront = view.findViewById(R.id.image_view_bank_card_front);

        view.findViewById(R.id.button_submit).setOnClickListener(this);
        mImageViewFront.setOnClickListener(this);

        mLogic = new UpLoadImageLogic();
        // loadData runs on every onCreateView, so coming back to this fragment after its view was
        // destroyed fetches the stored image again.
        loadData();

        return view;
    }

    /**
     * Fetches the stored images, keeps a HUD up until a response or error arrives, and fills
     * mFront and the preview from the entry whose busType matches.
     */
    private void loadData() {
        RemindUtil.remindHUD(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("opType", "00");
        // Network work runs on the io scheduler and callbacks on the main thread, so the Glide and
        // toast calls below may touch views.
        subscriptions.add(new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi().loadMerchantsImage(map)
                .subscribeOn(Schedulers.io())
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
                        // Any code other than 1 only dismisses the HUD and leaves mFront and the
                        // preview as they were.
                        if (topBean.getCode() == 1) {
                            JSONArray array = topBean.getResponse().optJSONArray("respData");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Example: respData
                                    // [{"busType":"other","url":"/a.jpg"},{"busType":"bank_card_front","url":"/b.jpg"}]
                                    // skips the first entry and sets mFront to "/b.jpg"; the loop
                                    // does not stop at a match, so if several entries match, the
                                    // last one wins.
                                    if (RESULT_CODE_IMAGE_FRONT.equals(array.optJSONObject(i).optString("busType"))) {
                                        mFront = array.optJSONObject(i).optString("url");
                                        // mFront is relative, so the base uri from RequestHelper
                                        // is put in front of it; thumbnail(0.1f) shows a
                                        // tenth-size image while the full one loads.
                                        Glide.with(getActivity()).load(RequestHelper.gainBaseUri() + mFront).thumbnail(0.1f).into(mImageViewFront);
                                    }
                                }
                            }
                        }

                    }
                }));
    }


    /**
     * Uploads one image file as multipart parts along with the user id, key and busType; when
     * StateUtil reports no network, nothing is sent and a short toast appears instead.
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


            // On code 1 mFront takes the url the server assigned; on any other code or an error it
            // keeps its earlier value, while the preview still shows the picked local file.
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
     * Sends the single image entry to the same endpoint that loadData uses; the two calls differ
     * by opType, "01" here.
     */
    private void submit() {
        try {
            RemindUtil.remindHUD(getActivity());

            JSONArray jsonArray = new JSONArray();
            JSONObject front = new JSONObject();
            front.put("busType", RESULT_CODE_IMAGE_FRONT);
            front.put("url", mFront);
            // img_list is sent as a JSON array string, e.g.
            // [{"busType":"bank_card_front","url":"/b.jpg"}].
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
                            if (topBean.getCode() == 1) {
                                // Only a code of 1 closes the screen and hands RESULT_OK to the
                                // caller; otherwise the user stays here with the server message
                                // shown.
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
                // TextUtils.isEmpty treats null and "" alike, so a missing url (optString gives
                // "") also blocks submit.
                if (TextUtils.isEmpty(mFront)) {
                    ToastUtils.show(getActivity(), "请先完善信息");
                } else {
                    submit();
                }
                break;
            case R.id.image_view_bank_card_front:
                // Opens a picker that allows one image or a camera shot; onResult fires only when
                // the user confirms a choice.
                Album.image(getActivity())
                        .singleChoice()
                        .camera(true)
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                // With singleChoice the result list holds the one chosen file at
                                // index 0.
                                String path = result.get(0).getPath();
                                // The local file is shown before the upload finishes, so the
                                // preview can differ from mFront until the upload succeeds.
                                Glide.with(UpLoadBankCardReceiptFragment.this.getActivity()).load(path).thumbnail(0.1f).into(mImageViewFront);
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
        // clear() unsubscribes pending requests so their callbacks cannot reach a destroyed view,
        // yet leaves the composite usable for the requests made when the view is created again.
        subscriptions.clear();
        super.onDestroyView();
    }
}
