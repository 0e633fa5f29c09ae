/*
 * Lists card query records in a RecyclerView through IncrementAdapter. There is one section with a
 * header row of three shortcuts and one row per QueryBean in queryBeans. requestData loads the
 * list from the server and replaces queryBeans. It runs on onResume when DataUtil's ViewPager is
 * at index 2, and when an EventBusBean type 0 for this class arrives, which also shows the loading
 * view first. Rows and the header open the test history, test detail and test result activities.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.TestHistoryActivity;
import com.dorvonix.datacubeper.ui.activity.TestMessActivity;
import com.dorvonix.datacubeper.ui.activity.TestResultActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("all")
public class TestFragment extends Fragment {
  private View                   contentView;
  /**
   * Backing list read by the adapter callbacks. onNext replaces its contents, and row clicks index
   * into it at click time.
   */
  private List<QueryBean> queryBeans = new ArrayList<>();
  /**
   * Loading indicator, hidden when a request either succeeds or fails.
   */
  private View                   loadView;

  private IncrementAdapter       incrementAdapter;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_test2, container, false);
    initBasicData();
    incrementEvent();
    return contentView;
  }


  @Override
  public void onResume() {
    super.onResume();
    // Reloads only when DataUtil's ViewPager has index 2 selected.
    if(DataUtil.getViewPager().getCurrentItem() == 2){
      requestData();
    }
  }

  private void initBasicData() {
    // Registered here and unregistered in onDestroyView.
    EventBus.getDefault().register(this);
    loadView = contentView.findViewById(R.id.show_load);
    RecyclerView recyclerView = contentView.findViewById(R.id.show_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
      @Override
      public Integer numberOfItemInSection(Integer section) {
        // With a single section, the row count is the whole list size.
        return queryBeans.size();
      }

      @Override
      public Integer itemLayoutForIndexPath(IndexPath indexPath) {
        return R.layout.test_recycler_item;
      }

      @Override
      public void willDisplayItem(final IndexPath indexPath, IncrementHolder holder) {
        // Each row's displayed fields come from the bean's getApr_send_datas card object.
        QueryCardBean cardBean = queryBeans.get(indexPath.getRow()).getApr_send_datas();
        holder.setText(R.id.show_name,cardBean.getCardholder())
                .setText(R.id.show_bank,cardBean.getBank_name())
                .setText(R.id.show_num,OtherUtil.transBankCardNum(cardBean.getBankcard_num()))
                .setText(R.id.show_type,cardBean.getCard_brand())
                .setText(R.id.show_mess,cardBean.getCard_name());
        // The button's background must be a GradientDrawable for this cast to succeed.
        GradientDrawable gd = (GradientDrawable) holder.getView(R.id.show_test).getBackground();
        gd.setColor(Color.parseColor("#0085ff"));
        // Looks up the bank icon by bank name and falls back to bank_other when the name is not in
        // the map.
        Integer bankIconId = DataUtil.getBankIconMap().containsKey(cardBean.getBank_name())?
                DataUtil.getBankIconMap().get(cardBean.getBank_name()):R.drawable.bank_other;
        holder.setImageResource(R.id.show_img,bankIconId);
        holder.getView(R.id.space1).setOnClickListener(new NoDoubleClickListener() {
          @Override
          protected void onNoDoubleClick(View v) {
            // The row is looked up again when clicked, so the click uses the list's contents at
            // that index at that moment.
            TestHistoryActivity.actionStart(getActivity(),queryBeans.get(indexPath.getRow()));
          }
        });
        holder.getView(R.id.show_test).setOnClickListener(new NoDoubleClickListener() {
          @Override
          protected void onNoDoubleClick(View v) {
            TestMessActivity.actionStart(getActivity(),queryBeans.get(indexPath.getRow()).getApr_send_datas());
          }
        });
      }
    });
    incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
      @Override
      public Integer numberOfSection() {
        // Always one section, which is what makes the header show once.
        return 1;
      }
    });
    incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
      @Override
      public Integer sectionHeadLayoutForSection(Integer section) {
        return R.layout.test_recycler_top;
      }

      @Override
      public void willDisplayHead(Integer section, IncrementHolder holder) {
        holder.getView(R.id.show_test).setOnClickListener(new NoDoubleClickListener() {
          @Override
          protected void onNoDoubleClick(View v) {
            // Passes null rather than a row's card, unlike the row-level click.
            TestMessActivity.actionStart(getActivity(),null);
          }
        });
        holder.getView(R.id.textView1).setOnClickListener(new NoDoubleClickListener() {
          @Override
          protected void onNoDoubleClick(View v) {
            TestHistoryActivity.actionStart(getActivity(),null);
          }
        });
        holder.getView(R.id.textView2).setOnClickListener(new NoDoubleClickListener() {
          @Override
          protected void onNoDoubleClick(View v) {
            // Passes null and the current time in milliseconds.
            TestResultActivity.actionStart(getActivity(), null,System.currentTimeMillis());
          }
        });
      }
    });
    recyclerView.setAdapter(incrementAdapter);
    // The first render has an empty list, so only the header appears until requestData fills it.
    incrementAdapter.notifyAllDataSetChanged();
  }



  /**
   * Empty, so the call in onCreateView has no effect.
   */
  private void incrementEvent() {
  }

  private void requestData() {
    Map<String,String> param = new HashMap<>();
    param.put("api_name_code","apistore-a12");
    // Converter_Trans is given QueryBean.class, so topBean.getData() yields the elements added to
    // queryBeans.
    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans,QueryBean.class));
    helper.getRequestApi().requestCommon(getString(R.string.slink_data_record_card),param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<TopBean>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                // On error only the loader is hidden, and the list keeps its previous rows.
                loadView.setVisibility(View.GONE);
              }

              @Override
              public void onNext(TopBean topBean) {
                Log.d(TestFragment.class.getName(), "onNext: "+topBean.getData());
                // Clearing before adding makes the response replace the list rather than append to
                // it. The adapter is notified after each step.
                queryBeans.clear();
                incrementAdapter.notifyAllDataSetChanged();
                queryBeans.addAll(topBean.getData());
                incrementAdapter.notifyAllDataSetChanged();
                loadView.setVisibility(View.GONE);
              }
            });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAcceptEvent(EventBusBean bean) {
    if (bean.getCla().equals(TestFragment.class.getName())) {
      switch (bean.getType()) {
        case 0:
          // Shows the loader before the request. Both callbacks of requestData hide it again.
          loadView.setVisibility(View.VISIBLE);
          requestData();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Matches the register in initBasicData.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }
}
