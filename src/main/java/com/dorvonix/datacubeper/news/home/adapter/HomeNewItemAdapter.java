package com.dorvonix.datacubeper.news.home.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.news.common.bean.HomeItem;
import com.dorvonix.datacubeper.request.RequestHelper;

import java.util.List;

/**
 * Binds a home entry's icon and title.
 */
public class HomeNewItemAdapter extends BaseQuickAdapter<HomeItem, BaseViewHolder> {

    public HomeNewItemAdapter(int layoutResId, @Nullable List<HomeItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeItem item) {
        // Image paths are relative to the request base URI. Without an image any pending load is
        // cancelled and the view cleared, so a recycled row does not get the previous picture.
        if (!TextUtils.isEmpty(item.getImage()))
            Glide.with(mContext)
                    .load(RequestHelper.gainBaseUri() + item.getImage())
                    .placeholder(R.mipmap.ic_pic_normal)
                    .error(R.mipmap.ic_pic_normal)
                    .into((ImageView) helper.getView(R.id.image_view_icon));
        else {
            Glide.clear((ImageView) helper.getView(R.id.image_view_icon));
            ((ImageView) helper.getView(R.id.image_view_icon)).setImageBitmap(null);
        }
        helper.setText(R.id.text_view_title, item.getTitle());
    }
}
