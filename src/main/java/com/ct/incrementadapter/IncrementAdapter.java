/*
 * Builds a flat row table for a sectioned RecyclerView and serves it to the framework.
 * notifyAllDataSetChanged asks the optional callbacks for the section count and the head and foot
 * layouts, and asks the required IncrementItem for row counts and layouts. It stores one
 * IncrementModel per position in typePlaceList. Item count, view type, binding and clicks all read
 * that table, so it must be rebuilt after any data change, and the list stays empty until the
 * first rebuild. Binding goes to willDisplayHead, willDisplayFoot or willDisplayItem by row kind,
 * and clicks on items and foots go to the select callbacks.
 */
package com.ct.incrementadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分区列表适配器。每个分区依次是：头部（布局不为 null 时）、条目 0..n-1、尾部（布局不为 null 时）。
 * 行表只在 notifyAllDataSetChanged() 里重建，viewType 就是该行的布局 id。
 */
public class IncrementAdapter extends RecyclerView.Adapter<IncrementHolder> {

    /**
     * Required callbacks. The row count is asked once per section during a rebuild, the layout
     * once per row, and willDisplayItem runs on every bind of an item row.
     */
    public interface IncrementItem {
        Integer numberOfItemInSection(Integer section);

        Integer itemLayoutForIndexPath(IndexPath indexPath);

        void willDisplayItem(IndexPath indexPath, IncrementHolder holder);
    }

    /**
     * When no IncrementSection is set, the rebuild treats the whole list as a single section 0.
     */
    public interface IncrementSection {
        Integer numberOfSection();
    }

    public interface IncrementHead {
        /** 返回 null 表示该分区没有头部 */
        Integer sectionHeadLayoutForSection(Integer section);

        void willDisplayHead(Integer section, IncrementHolder holder);
    }

    public interface IncrementHeadHeight {
        /** 头部高度（px），null 表示用布局自身的高度 */
        Integer heightForHeadInSection(Integer section);
    }

    public interface IncrementFoot {
        /** 返回 null 表示该分区没有尾部 */
        Integer sectionFootLayoutForSection(Integer section);

        void willDisplayFoot(Integer section, IncrementHolder holder);
    }

    public interface IncrementFootSelect {
        void didSelectFootInSection(Integer section);
    }

    public interface IncrementItemSelect {
        void didSelectItemIndexPath(IndexPath indexPath);
    }

    /**
     * The one callback the adapter cannot work without. A missing optional callback just drops its
     * head or foot rows, its click handling or its height override.
     */
    private final IncrementItem incrementItem;
    private IncrementSection incrementSection;
    private IncrementHead incrementHead;
    private IncrementHeadHeight incrementHeadHeight;
    private IncrementFoot incrementFoot;
    private IncrementFootSelect incrementFootSelect;
    private IncrementItemSelect incrementItemSelect;

    /**
     * Position-indexed row table. Only notifyAllDataSetChanged writes it, and getTypePlaceList
     * hands out this same list, not a copy.
     */
    private final List<IncrementModel> typePlaceList = new ArrayList<>();

    public IncrementAdapter(IncrementItem incrementItem) {
        this.incrementItem = incrementItem;
    }

    public void setIncrementSection(IncrementSection incrementSection) {
        this.incrementSection = incrementSection;
    }

    public void setIncrementHead(IncrementHead incrementHead) {
        this.incrementHead = incrementHead;
    }

    public void setIncrementHeadHeight(IncrementHeadHeight incrementHeadHeight) {
        this.incrementHeadHeight = incrementHeadHeight;
    }

    public void setIncrementFoot(IncrementFoot incrementFoot) {
        this.incrementFoot = incrementFoot;
    }

    public void setIncrementFootSelect(IncrementFootSelect incrementFootSelect) {
        this.incrementFootSelect = incrementFootSelect;
    }

    public void setIncrementItemSelect(IncrementItemSelect incrementItemSelect) {
        this.incrementItemSelect = incrementItemSelect;
    }

    /** 每个 position 一条 IncrementModel */
    public List<IncrementModel> getTypePlaceList() {
        return typePlaceList;
    }

    /** 按当前数据重建行表并刷新整个列表 */
    public void notifyAllDataSetChanged() {
        typePlaceList.clear();
        int sections = incrementSection == null ? 1 : incrementSection.numberOfSection();
        // Example: section 0 with a head, two items and a foot, and section 1 with one item only,
        // gives position 0 head (0,-1), 1 item (0,0), 2 item (0,1), 3 foot (0,-1) and 4 item
        // (1,0).
        for (int section = 0; section < sections; section++) {
            // A head or foot row is added only when its callback exists and returns a layout, so a
            // section may consist of items alone.
            Integer head = incrementHead == null ? null : incrementHead.sectionHeadLayoutForSection(section);
            if (head != null) {
                typePlaceList.add(new IncrementModel(IncrementModel.TYPE_HEAD, new IndexPath(section, -1), head));
            }
            int rows = incrementItem.numberOfItemInSection(section);
            for (int row = 0; row < rows; row++) {
                IndexPath indexPath = new IndexPath(section, row);
                typePlaceList.add(new IncrementModel(IncrementModel.TYPE_ITEM, indexPath,
                        incrementItem.itemLayoutForIndexPath(indexPath)));
            }
            Integer foot = incrementFoot == null ? null : incrementFoot.sectionFootLayoutForSection(section);
            if (foot != null) {
                typePlaceList.add(new IncrementModel(IncrementModel.TYPE_FOOT, new IndexPath(section, -1), foot));
            }
        }
        // The table was rebuilt from scratch, so only a full refresh matches it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return typePlaceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so RecyclerView pools holders per layout and
        // onCreateViewHolder can inflate the view type directly. A head and an item that share a
        // layout share holders, which works because binding dispatches on the row kind, not the
        // view type.
        return typePlaceList.get(position).getLayout();
    }

    @Override
    public IncrementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final IncrementHolder holder = new IncrementHolder(
                LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        // The listener is attached once per holder and looks the row up at click time, so it stays
        // correct after the holder is rebound to another position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is being removed or the table changed and layout
                // has not caught up yet, so the click is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                IncrementModel model = typePlaceList.get(position);
                // Head rows get no callback here; only item and foot clicks reach one.
                if (model.getType() == IncrementModel.TYPE_ITEM && incrementItemSelect != null) {
                    incrementItemSelect.didSelectItemIndexPath(model.getIndexPath());
                } else if (model.getType() == IncrementModel.TYPE_FOOT && incrementFootSelect != null) {
                    incrementFootSelect.didSelectFootInSection(model.getIndexPath().getSection());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IncrementHolder holder, int position) {
        IncrementModel model = typePlaceList.get(position);
        int section = model.getIndexPath().getSection();
        // TYPE_ITEM rows fall through to the default branch.
        switch (model.getType()) {
            case IncrementModel.TYPE_HEAD:
                Integer height = incrementHeadHeight == null ? null : incrementHeadHeight.heightForHeadInSection(section);
                if (height != null) {
                    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                    params.height = height;
                    holder.itemView.setLayoutParams(params);
                }
                // incrementHead is non-null here because head rows enter the table only when it
                // was set.
                incrementHead.willDisplayHead(section, holder);
                break;
            case IncrementModel.TYPE_FOOT:
                incrementFoot.willDisplayFoot(section, holder);
                break;
            default:
                incrementItem.willDisplayItem(model.getIndexPath(), holder);
                break;
        }
    }
}
