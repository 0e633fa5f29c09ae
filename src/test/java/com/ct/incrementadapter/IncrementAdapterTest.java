package com.ct.incrementadapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the module needs none of the app
public class IncrementAdapterTest {

    private static final int ITEM = android.R.layout.simple_list_item_1;
    private static final int HEAD = android.R.layout.simple_list_item_2;
    private static final int FOOT = android.R.layout.simple_list_item_activated_1;

    @Test
    public void sectionsRowsBindingAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[][] data = {{"a", "b"}, {"c"}};
        final List<String> clicks = new ArrayList<>();
        IncrementAdapter adapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            public Integer numberOfItemInSection(Integer section) { return data[section].length; }
            public Integer itemLayoutForIndexPath(IndexPath indexPath) { return ITEM; }
            public void willDisplayItem(IndexPath p, IncrementHolder holder) {
                holder.setText(android.R.id.text1, data[p.getSection()][p.getRow()]);
            }
        });
        adapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            public Integer numberOfSection() { return data.length; }
        });
        adapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            public Integer sectionHeadLayoutForSection(Integer section) { return section == 1 ? HEAD : null; }
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                holder.setText(android.R.id.text1, "head" + section);
            }
        });
        adapter.setIncrementHeadHeight(new IncrementAdapter.IncrementHeadHeight() {
            public Integer heightForHeadInSection(Integer section) { return 7; }
        });
        adapter.setIncrementFoot(new IncrementAdapter.IncrementFoot() {
            public Integer sectionFootLayoutForSection(Integer section) { return section == 1 ? FOOT : null; }
            public void willDisplayFoot(Integer section, IncrementHolder holder) { }
        });
        adapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            public void didSelectItemIndexPath(IndexPath p) { clicks.add("item" + p.getSection() + p.getRow()); }
        });
        adapter.setIncrementFootSelect(new IncrementAdapter.IncrementFootSelect() {
            public void didSelectFootInSection(Integer section) { clicks.add("foot" + section); }
        });

        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        assertEquals(0, adapter.getItemCount()); // rows only come from notifyAllDataSetChanged

        adapter.notifyAllDataSetChanged();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);

        int[] types = {ITEM, ITEM, HEAD, ITEM, FOOT};
        assertEquals(types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        assertEquals(IncrementModel.TYPE_ITEM, adapter.getTypePlaceList().get(3).getType());
        assertEquals(1, adapter.getTypePlaceList().get(3).getIndexPath().getSection());
        assertEquals("b", text(recycler, 1));
        assertEquals("head1", text(recycler, 2));
        assertEquals(7, recycler.findViewHolderForAdapterPosition(2).itemView.getLayoutParams().height);
        assertEquals("c", text(recycler, 3));

        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("[item01, item10, foot1]", clicks.toString());
    }

    private static String text(RecyclerView recycler, int position) {
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
