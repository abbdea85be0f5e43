package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling list that creates and binds
 * one item view per adapter position (no recycling) and builds them again when the adapter
 * reports a change.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout itemLayout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Items are not animated here. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** The items always stand in a column. */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here, whereas RecyclerView accepts null to clear the list.
        adapter.recyclerView = this;
        rebuild();
    }

    /**
     * Before the first layout every item's top is 0, so this scrolls to the start. RecyclerView
     * instead remembers the position and applies it at its next layout.
     */
    public void scrollToPosition(int position) {
        View item = itemLayout.getChildAt(position);
        if (item != null) {
            scrollTo(0, item.getTop());
        }
    }

    public void smoothScrollToPosition(int position) {
        View item = itemLayout.getChildAt(position);
        if (item != null) {
            smoothScrollTo(0, item.getTop());
        }
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        itemLayout.removeAllViews();
        holders.clear();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(itemLayout, adapter.getItemViewType(position));
            holders.add(holder);
            itemLayout.addView(holder.itemView);
            adapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position >= 0 && position < holders.size()) {
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
