/*
 * Shows the user's credit cards in a one-section RecyclerView with a header of daily counts, and
 * lets the user upload an avatar, export a card's bills, plan or cancel planning, and delete
 * cards. requestData fetches the card list, reorders it, stores it in topCardBean and refreshes
 * the adapter. Only on success does it chain requestTodayData, which fills the header through
 * headHolder, and requestFailData, which drives the closed-trade banner. The adapter callbacks and
 * row listeners read topCardBean and zeroCard when they run, so those two fields are the state the
 * whole screen shares. Reloads start from onResume, from EventBus events, and after a successful
 * delete or plan cancel, and onDestroyView releases the held Rx subscriptions and the EventBus
 * registration.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPickerActivity;
import com.dorvonix.datacubeper.ui.activity.ExportAccountActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Extends TakePhotoFragment so getTakePhoto and the takeSuccess, takeFail and takeCancel callbacks
 * drive the avatar capture, crop and upload.
 */
public class AccountFragment extends TakePhotoFragment {

    /**
     * Root view returned by onCreateView; every lookup outside the adapter goes through it, so it
     * must be set before initBasicData runs.
     */
    private View contentView;
    private boolean zeroCard = false;//是否没有卡
    /**
     * Cards shown by the list, already reordered by requestData; the adapter callbacks and click
     * listeners index into getData() by row, so the list should only be replaced together with
     * notifyAllDataSetChanged.
     */
    private TopBean<CardBean> topCardBean = new TopBean<>();
    private IncrementAdapter incrementAdapter;
    /**
     * Closed-trade banner; it is hidden at the start of each fail-count request and shown only for
     * a nonzero count.
     */
    private View bottomView;

    /**
     * Last nonzero closed-trade count from requestFailData, passed to TradeCloseActivity on tap; a
     * later zero answer leaves it unchanged but hides the banner.
     */
    private int failNum;

    /**
     * Holder of the list header, captured in willDisplayHead; requestTodayData writes into it, so
     * the header must have been bound at least once before that request starts.
     */
    private IncrementHolder headHolder;
    /**
     * Loading indicator, shown before each requestData call and hidden again in both its onNext
     * and onError.
     */
    private View loadView;
    /**
     * Empty-state block with the bind button, shown only when the latest list came back empty.
     */
    private View addLayout;
    /**
     * Holds the list, header, fail-count and cancel-plan requests so onDestroyView can drop them;
     * clear leaves the composite usable if the view is created again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_account, container, false);
        // Runs before incrementEvent because it assigns addLayout and bottomView, which
        // incrementEvent attaches listeners to.
        initBasicData();
        incrementEvent();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //仅在当前页时刷新
        if (DataUtil.getViewPager().getCurrentItem() == 1) {
            // The indicator is shown first; requestData hides it again whether the request
            // succeeds or fails.
            loadView.setVisibility(View.VISIBLE);
            requestData();
        }
    }

    /**
     * Wires the fragment-level buttons once per view: both add buttons open AddCardActivity, the
     * avatar opens a two-choice upload dialog, and the banner opens TradeCloseActivity with
     * failNum.
     */
    private void incrementEvent() {
        addLayout.findViewById(R.id.show_bind).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                AddCardActivity.actionStart(getActivity());
            }
        });

        contentView.findViewById(R.id.show_add).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                AddCardActivity.actionStart(getActivity());
            }
        });

        //修改头像
        contentView.findViewById(R.id.show_img).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //提示框
                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout, null);
                // The dialog lives only until one choice is picked; each choice dismisses it
                // before starting the photo flow.
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(codeView);
                dialog.show();
                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0.0);
                ((TextView) codeView.findViewById(R.id.show_title)).setText("我要上传头像");

                //拍照上传
                codeView.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();

                        // The crop result is written to the same file that upLoadImageEvent later
                        // sends, so capture, crop and upload share one path.
                        Uri imageUri = Uri.fromFile(getImageFile());
                        CropOptions.Builder builder = new CropOptions.Builder();
                        // Asks for a 50 by 50 crop using TakePhoto's own crop screen; the
                        // local-file branch below uses identical options and differs only in the
                        // picker it opens.
                        builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                        getTakePhoto().onPickFromCaptureWithCrop(imageUri, builder.create());
                    }
                });

                //本地上传
                codeView.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                        Uri imageUri = Uri.fromFile(getImageFile());
                        CropOptions.Builder builder = new CropOptions.Builder();
                        builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                        getTakePhoto().onPickFromDocumentsWithCrop(imageUri, builder.create());
                    }
                });

            }
        });

        //交易关闭提示
        bottomView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // failNum is read at tap time, so the screen gets the count from the most recent
                // nonzero fail-count answer.
                TradeCloseActivity.actionStart(getActivity(), failNum);
            }
        });

    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The upload starts only after a successful capture or pick with crop, so the file already
        // holds the new cropped image.
        upLoadImageEvent();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failure and cancel only delegate to TakePhotoFragment; no upload runs and the shown
        // avatar stays as it was.
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Fixed name in the external storage root, so each new avatar overwrites the previous file.
     */
    private File getImageFile() {
        return new File(Environment.getExternalStorageDirectory(), "avatar.png");
    }


    /**
     * Sends user_id, key and the cropped file as a map of RequestBody parts through a Retrofit
     * Call; on Android, enqueue delivers its callbacks on the main thread, which is why they touch
     * views and show toasts directly.
     */
    private void upLoadImageEvent() {
        if (StateUtil.isNetworkAvailable()) {
            // Each way out of the request, a body, a missing body or a failure, calls
            // RemindUtil.dismiss to pair with this call; without network it is never called.
            RemindUtil.remindHUD(getActivity());
            Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key", BaseApplication.getKey())
                    .addParameter("avatar", getImageFile())
                    .bulider();

            RequestHelper helper = new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // requestUploadAvatar returns a Call rather than an Observable, so this request is not
            // held in subscriptions.
            Call<TopBean> call = helper.getRequestApi().requestUploadAvatar(params);
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    RemindUtil.dismiss();
                    TopBean topBean = response.body();
                    // An HTTP error has no body and is taken as a failed request.
                    if (topBean == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                    // The avatar is refreshed only when the server returns code 1. The toast shows
                    // the server message in every answer.
                    if (topBean.getCode() == 1) {
                        //头像刷新
                        if (contentView.findViewById(R.id.show_img) != null) {
                            // NO_CACHE makes Picasso skip its memory cache, so the unchanged file
                            // path still loads the new picture, and the current drawable as
                            // placeholder keeps the old avatar visible while it loads.
                            ImageView imageView = (ImageView) contentView.findViewById(R.id.show_img);
                            Picasso.with(getActivity())
                                    .load(getImageFile())
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(imageView.getDrawable()).into(imageView);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TopBean> call, Throwable t) {
                    RemindUtil.dismiss();
                    // Transport errors, and a missing body routed here from onResponse, all show
                    // the same timeout text.
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without network no request is made and the same timeout text as a failed request is
            // shown.
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    //----------------------------- 基本配置 -----------------------------------------------
    //基本参数
    private void initBasicData() {
        ((TextView) contentView.findViewById(R.id.show_title)).setText(getString(R.string.menu_account));
        // Registration happens in onCreateView, and the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        // Lets this fragment add its import-bills entry in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        loadView = contentView.findViewById(R.id.show_load);
        addLayout = contentView.findViewById(R.id.show_add_layout);
        bottomView = contentView.findViewById(R.id.show_bottom);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets row counts, layouts and bindings from these callbacks; they read
        // zeroCard and topCardBean when called, so a change to either shows on the next
        // notifyAllDataSetChanged.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // With no cards the section still has one row in the sample layout, and
                // willDisplayItem binds nothing to it.
                if (zeroCard) {
                    return 1;
                }
                // Otherwise the row count is the current list size, so topCardBean must hold the
                // list the rows are built from.
                return topCardBean.getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return zeroCard ? R.layout.account_sample_layout : R.layout.account_recycler_item_new;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, final IncrementHolder holder) {

                // Everything below, listeners included, is set again on every bind, so each
                // listener refers to the row being bound at that moment.
                if (!zeroCard) {
                    final CardBean cardBean = topCardBean.getData().get(indexPath.getRow());//具体的卡片对象
                    //展示智能规划、还是取消规划
                    switch (cardBean.isCan_planning()) {
                        // Values 0, 1 and 2 hide the button, offer planning or offer cancelling;
                        // the click handler below sends 1 to the picker and any other value to the
                        // cancel dialog.
                        case 0:
                            holder.getView(R.id.show_manager).setVisibility(View.GONE);
                            break;
                        case 1:
                            holder.getView(R.id.show_manager).setVisibility(View.VISIBLE);
                            ((TextView) holder.getView(R.id.show_manager)).setText("智能规划");
                            break;
                        case 2:
                            holder.getView(R.id.show_manager).setVisibility(View.VISIBLE);
                            ((TextView) holder.getView(R.id.show_manager)).setText("取消规划");
                            break;
                    }

                    //展开隐藏
                    holder.getView(R.id.show_full).setVisibility(cardBean.isUnfolded() ? View.VISIBLE : View.GONE);

                    // The billing cycle runs from the bill day to one day before the same day next
                    // month: a bill day of 03.05 gives 03.05-04.04, and since Calendar.add clamps
                    // month ends, 01.31 gives 01.31-02.27 in a non-leap year.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cardBean.getBill_day_date());
                    String cBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());
                    calendar.add(Calendar.MONTH, 1);
                    calendar.add(Calendar.DATE, -1);
                    String nBillDay = TimeUtil.format("MM.dd", calendar.getTimeInMillis());

                    String cardNum;
                    // Only the last four characters are shown: 1234567812345678 becomes 5678,
                    // while a number of four or fewer characters is shown whole.
                    if (cardBean.getBankcard_num().length() > 4) {
                        cardNum = cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4);
                    } else {
                        cardNum = cardBean.getBankcard_num();
                    }

                    String maturity;
                    // isOver_repay picks which day-count suffix follows distance_day in the
                    // maturity line.
                    if (cardBean.isOver_repay()) {
                        maturity = "天出账";
                    } else {
                        maturity = "天到期";
                    }

                    //银行图标，未收录的银行用默认图标
                    int bankIconId = R.drawable.bank_other;
                    // containsKey guards the lookup because get on a missing name returns null,
                    // and unboxing that into an int would throw.
                    if(DataUtil.getBankIconMap().containsKey(cardBean.getBankcard_name())){
                        bankIconId = DataUtil.getBankIconMap().get(cardBean.getBankcard_name());
                    }
                    holder.setImageResource(R.id.imageView1,bankIconId);

                    // Empty thissholdrepay, balance and fix_line values show as a dash, and
                    // fix_line is inserted into the fix_format string resource.
                    holder
                            .setText(R.id.show_mess, " [" + cardNum + "]")
                            .setImageResource(R.id.show_cover, cardBean.isUnfolded() ? R.drawable.icon_cover_blue : R.drawable.img_show_blue)
                            .setText(R.id.show_bank, cardBean.getBankcard_name())
                            .setText(R.id.show_back, cardBean.getThissholdrepay().equals("") ? "-" : cardBean.getThissholdrepay())
                            .setText(R.id.show_money, "账单金额：" + (TextUtils.isEmpty(cardBean.getBalance()) ? "-" : cardBean.getBalance()))
                            .setText(R.id.show_back_no, "剩余未还：" + cardBean.getSurplusrepay())
                            .setText(R.id.textView5, (cardBean.isRepay_status()) ? "已经还清" : "应还金额")
                            .setText(R.id.show_repay, "账单周期：" + cBillDay + "-" + nBillDay)
                            .setText(R.id.show_time, TimeUtil.format("MM-dd", cardBean.getRepay_day_date()))
                            .setText(R.id.show_maturity, cardBean.getDistance_day() + " ")
                            .setText(R.id.textView7, maturity)
                            .setText(R.id.show_fix_line, String.format(getString(R.string.fix_format), cardBean.getFix_line().equals("") ? "-" : cardBean.getFix_line()));

                    //展开/收起
                    holder.itemView.findViewById(R.id.show_cover).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // The card is looked up again by row at click time and its unfolded
                            // flag is flipped in place; the full refresh then rebinds show_full
                            // and the cover icon from that flag.
                            CardBean selCard = topCardBean.getData().get(indexPath.getRow());
                            selCard.setUnfolded(!selCard.isUnfolded());//改对象
                            incrementAdapter.notifyAllDataSetChanged();//变了列表刷新
                        }
                    });

                    //智能规划  取消规划
                    holder.getView(R.id.show_manager).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // cardBean is the card captured when this row was bound, while the
                            // picker gets the card looked up by row at click time.
                            if (cardBean.isCan_planning() == 1) {
                                DesignPickerActivity.actionStart(getActivity(), topCardBean.getData().get(indexPath.getRow()));
                            } else {
                                // Any value other than 1 asks for confirmation first; cancelPlan
                                // runs only from the positive button.
                                showTipsDialog(cardBean.getId());
                            }
                        }
                    });

                    //出口
                    holder.getView(R.id.show_syn).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            CardBean selCard = topCardBean.getData().get(indexPath.getRow());
                            // The selected card is stored in DataUtil before any check, so it is
                            // stored even when the bank then turns out unsupported.
                            DataUtil.setCardBean(selCard);

                            ExportEachActivity.ExportBankType bankType = ExportEachActivity.ExportBankType.transFrom(selCard.getBankcard_name());

                            boolean supported;

                            // supported is true when the name is empty or transFrom yields
                            // ExportNotSupport, and true leads to the toast; any other type goes
                            // on to the environment check.
                            if (selCard.getBankcard_name().equals("") || bankType == ExportEachActivity.ExportBankType.ExportNotSupport) {
                                supported = true;
                            } else {
                                supported = false;
                            }
                            Log.e("2018", "selCard.getBankcard_name()=" + selCard.getBankcard_name());
                            Log.e("2018", "selCard.getBankcard_name()=" + selCard.getBankcard_name()+" bankType=" + bankType);

                            if (supported) {
                                Toast.makeText(BaseApplication.getContext(), "当前不支持此银行", Toast.LENGTH_SHORT).show();
                            } else {
                                // In the test environment any mapped bank opens the export screen;
                                // elsewhere the type must also appear in the thirteen-entry list
                                // below.
                                if (EnvType.isTest()) {
                                    ExportEachActivity.actionStart(getActivity(), bankType);
                                } else {
                                    ExportEachActivity.ExportBankType[] supportBanks = {
                                            ExportEachActivity.ExportBankType.ExportBankPA,
                                            ExportEachActivity.ExportBankType.ExportBankZX,
                                            ExportEachActivity.ExportBankType.ExportBankJS,
                                            ExportEachActivity.ExportBankType.ExportBankPF,
                                            ExportEachActivity.ExportBankType.ExportBankXY,
                                            ExportEachActivity.ExportBankType.ExportBankZS,
                                            ExportEachActivity.ExportBankType.ExportBankGD,
                                            ExportEachActivity.ExportBankType.ExportBankZG,
                                            ExportEachActivity.ExportBankType.ExportBankMS,
                                            ExportEachActivity.ExportBankType.ExportBankGS,
                                            ExportEachActivity.ExportBankType.ExportBankGF,
                                            ExportEachActivity.ExportBankType.ExportBankNY,
                                            ExportEachActivity.ExportBankType.ExportBankJT,
                                    };

                                    // isSupported starts true and turns false on a match, so true
                                    // means the type is absent from the list and leads to the
                                    // toast; a type equal to ExportBankZS, for example, clears it
                                    // and opens ExportEachActivity.
                                    Boolean isSupported = true;

                                    for (ExportEachActivity.ExportBankType type : supportBanks) {
                                        if (bankType == type) {
                                            isSupported = false;
                                        }
                                    }

                                    if (isSupported) {
                                        Toast.makeText(BaseApplication.getContext(), "当前不支持此银行", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ExportEachActivity.actionStart(getActivity(), bankType);
                                    }

                                }
                            }
                        }
                    });

                    //账单详情
                    holder.getView(R.id.show_layout).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // zeroCard is read when the tap happens, so a tap after the list has
                            // become empty opens nothing.
                            if (!zeroCard) {
                                BillActivity.actionStart(getActivity(), topCardBean.getData().get(indexPath.getRow()));
                            }
                        }
                    });

                    //长按删除卡片
                    holder.getView(R.id.show_layout).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!zeroCard) {
                                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_card_dialog_layout, null);
                                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                                dialog.setContentView(codeView);
                                dialog.show();
                                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0.0);

                                //确定
                                codeView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        // Dismissed first, so the dialog closes whether or not the
                                        // delete request goes out.
                                        dialog.dismiss();
                                        if (StateUtil.isNetworkAvailable()) {
                                            RemindUtil.remindHUD(getActivity());
                                            // Deletion reuses requestCard with the card's id and
                                            // the delete string resource, where requestData sends
                                            // an empty id and the data string resource.
                                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                                            helper.getRequestApi()
                                                    .requestCard(topCardBean.getData().get(indexPath.getRow()).getId(), getString(R.string.slink_delete_card))
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<TopBean>() {
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            RemindUtil.dismiss();
                                                            // Request errors show the timeout text, while a
                                                            // missing network shows the separate no-network text
                                                            // below.
                                                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onNext(TopBean topBean) {
                                                            RemindUtil.dismiss();
                                                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                            // Only code 1 reloads the list, after the server
                                                            // message is shown; other codes leave the list as it
                                                            // is.
                                                            if (topBean.getCode() == 1) {
                                                                loadView.setVisibility(View.VISIBLE);
                                                                requestData();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });

                                //取消
                                codeView.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            // Returning true consumes the long press, so the same touch does not
                            // also deliver the bill-detail click.
                            return true;
                        }
                    });
                }
            }
        });
        // One section, so the head layout and its show_today listener are bound for that single
        // header, and headHolder ends up pointing at it.
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return 1;
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.account_recycler_head_new;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                //今日规划
                holder.getView(R.id.show_today).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        DesignActivity.actionStart(getActivity());
                    }
                });

                //当前holder
                headHolder = holder;
            }
        });

        recyclerView.setAdapter(incrementAdapter);
        // First refresh runs with zeroCard false and the data topCardBean starts with; the real
        // list arrives later through requestData.
        incrementAdapter.notifyAllDataSetChanged();
    }

    //导入账单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the only entry added here and the only id onOptionsItemSelected checks.
        menu.add(0, 1, 0, "导入账单");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            ExportAccountActivity.actionStart(getActivity());
        }
        // super's result is returned even after id 1 has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * No negative button is set, so closing the dialog any other way skips cancelPlan.
     */
    private void showTipsDialog(final String id) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("确定取消规划？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPlan(id);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends bankcard_id in a string map and reloads the list only on code 1; errors only print the
     * stack trace and dismiss the indicator.
     */
    private void cancelPlan(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("bankcard_id", id);

        RemindUtil.remindHUD(getActivity());
        RequestHelper helper = new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(helper.getRequestApi().cancelPlan(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        RemindUtil.dismiss();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Shows the server message through ToastUtils with the activity, where the
                        // other handlers toast with the application context.
                        ToastUtils.show(getActivity(), topBean.getMessage());
                        if (topBean.getCode() == 1) {
                            loadView.setVisibility(View.VISIBLE);
                            requestData();
                        }
                    }
                }));
    }


    //----------------------------- 网络请求 -----------------------------------------------

    private void requestData() {
        // Cleared up front; only onNext sets it again, when the returned list is empty.
        zeroCard = false;

        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
        subscriptions.add(requestHelper.getRequestApi().requestCard("", getString(R.string.slink_data_card))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TopBean topBean) {//这里从网络接收信用卡信息列表 然后用这个信息列表更新UI

                        Log.e("2018", "信用片列表->" + topBean.getData().size());

                        //规划在上 其余在下
                        List<CardBean> showList = new ArrayList<>();

                        List<CardBean> cardList = topBean.getData();

                        int index;
                        // Two passes keep the server order inside each group: can_planning values
                        // 2, 1, 0, 1 for cards a, b, c, d give the order b, d, a, c.
                        for (index = 0; index < cardList.size(); index++) {
                            if (cardList.get(index).isCan_planning() == 1) {
                                showList.add(cardList.get(index));
                            }
                        }
                        for (index = 0; index < cardList.size(); index++) {
                            if (cardList.get(index).isCan_planning() != 1) {
                                showList.add(cardList.get(index));
                            }
                        }
                        // The new list replaces the old one before the adapter refresh, so every
                        // row index the callbacks use refers to this list.
                        topCardBean.setData(showList);//更新信用卡列表到UI里

                        // An empty result switches the adapter to its single sample row and shows
                        // addLayout.
                        if (showList.size() == 0) {
                            zeroCard = true;
                        }
                        incrementAdapter.notifyAllDataSetChanged();
                        loadView.setVisibility(View.GONE);

                        if (zeroCard) {
                            addLayout.setVisibility(View.VISIBLE);
                        } else {
                            addLayout.setVisibility(View.GONE);
                        }

                        // The header and fail-count requests are chained here, so they run only
                        // after a successful card list and never when the list request fails.
                        requestTodayData();
                        requestFailData();
                    }
                }));
    }

    //交易关闭的卡片数请求
    private void requestFailData() {
        // Hidden before each request, so the banner shows only when the newest answer carries a
        // nonzero count.
        bottomView.setVisibility(View.GONE);

        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_fail_count))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // optInt falls back to 0 when respData is missing or not numeric, which
                        // keeps the banner hidden; a value of 3 shows it with 3 in the warning
                        // text.
                        if (topBean.getResponse().optInt("respData") != 0) {
                            failNum = topBean.getResponse().optInt("respData");
                            bottomView.setVisibility(View.VISIBLE);
                            ((TextView) contentView.findViewById(R.id.show_warn)).setText(String.format("紧急：有%d张卡片交易关闭，请前往处理！", failNum));
                        }
                    }
                }));
    }

    private void requestTodayData() {
        // Each field is reset to a dash before the request and keeps it if the request fails,
        // since onError does nothing.
        headHolder.setText(R.id.show_num, "-");
        headHolder.setText(R.id.show_mess, "-\n卡片数");
        headHolder.setText(R.id.show_back_yes, "-\n已还清");
        headHolder.setText(R.id.show_back_no, "-\n未还款");

        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_today_count))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        JSONObject response = topBean.getResponse().optJSONObject("respData");
                        headHolder.setText(R.id.show_num, response.optString("today_planing_count"));
                        headHolder.setText(R.id.show_mess, response.optString("card_count") + "\n卡片数");
                        headHolder.setText(R.id.show_back_yes, response.optString("huangqing_count") + "\n已还清");
                        // The unpaid count is card_count minus huangqing_count, both parsed from
                        // strings: 5 and 3 give 2 under show_back_no.
                        int left = Integer.parseInt(response.optString("card_count")) - Integer.parseInt(response.optString("huangqing_count"));
                        headHolder.setText(R.id.show_back_no, left + "\n未还款");
                        // truename from the same answer is stored through DataUtil.setMess.
                        DataUtil.setMess(response.optString("truename"));

                        //头像刷新
                        if (!TextUtils.isEmpty(response.optString("avatar"))) {
                            // The server avatar loads only for a non-empty URL, with the same
                            // NO_CACHE policy and current-drawable placeholder as after an upload.
                            ImageView imageView = (ImageView) contentView.findViewById(R.id.show_img);
                            Picasso.with(getActivity())
                                    .load(response.optString("avatar"))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(imageView.getDrawable()).into(imageView);
                        }
                    }
                }));
    }


    //--------------------------------------EventBus--------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // Events whose getCla differs from this class's full name are ignored; type 0 shows the
        // loading view and reloads, type 1 opens AddCardActivity, and other types do nothing, all
        // on the main thread as ThreadMode.MAIN requests.
        if (bean.getCla().equals(AccountFragment.class.getName())) {
            switch (bean.getType()) {
                //接收请求
                case 0:
                    loadView.setVisibility(View.VISIBLE);
                    requestData();
                    break;
                //添加卡片
                case 1:
                    AddCardActivity.actionStart(getActivity());
                    break;
            }
        }
    }

    //--------------------------------------------销毁-------------------------------------------------

    @Override
    public void onDestroyView() {
        // The held Rx requests are unsubscribed first and EventBus delivery stops next, so the
        // list, header, fail-count and cancel-plan callbacks and the event handler no longer run
        // once super tears the view down.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
