package com.my.target;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColumnLayoutManagerTest {

    private int layouts;

    private RecyclerView layOut(final int childWidth) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView view = new RecyclerView(context);
        ColumnLayoutManager manager = new ColumnLayoutManager(context);
        manager.setItemSpacing(8);
        manager.setLayoutListener(() -> layouts++);
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Space space = new Space(parent.getContext());
                space.setMinimumWidth(childWidth);
                return new RecyclerView.ViewHolder(space) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(100, EXACTLY));
        view.layout(0, 0, 300, 100);
        return view;
    }

    private static RecyclerView.LayoutParams params(View child) {
        return (RecyclerView.LayoutParams) child.getLayoutParams();
    }

    @Test
    public void fitsWholeColumnsAndAHalfWithSpacing() {
        RecyclerView view = layOut(100);
        assertEquals(85, view.getChildAt(0).getWidth());
        assertEquals(0, params(view.getChildAt(0)).leftMargin);
        assertEquals(4, params(view.getChildAt(1)).leftMargin);
        // neighbouring columns stand the whole spacing apart
        assertEquals(8, view.getChildAt(2).getLeft() - view.getChildAt(1).getRight());
        assertTrue(layouts > 0);

        assertEquals(200, layOut(400).getChildAt(0).getWidth());
    }
}
