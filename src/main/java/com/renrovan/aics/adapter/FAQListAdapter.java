/*
 * Lists a FAQ category's items with one title row each; setData replaces the list and redraws, and
 * rows are inflated from app resources looked up by name.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrovan.aics.bean.FAQListBean;

import java.util.ArrayList;
import java.util.List;

/** The rows of a FAQ category, one title each (an empty row for a null item). */
public class FAQListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so the count is 0 before setData; setData keeps the caller's list itself, not a
     * copy.
     */
    private List<FAQListBean.Item> data = new ArrayList<>();

    public FAQListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FAQListBean.Item> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FAQListBean.Item getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String pkg = context.getPackageName();
        // A recycled row is reused as is; only its title is reset below.
        if (convertView == null) {
            // The layout and id are looked up by name in the app's package, so they must exist
            // there under these names; getIdentifier returns 0 for a name it cannot find.
            convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("tgs_aics_item_faq_list", "layout", pkg), parent, false);
        }
        TextView title = convertView.findViewById(context.getResources().getIdentifier("tgs_aics_faq_item_title", "id", pkg));
        FAQListBean.Item item = getItem(position);
        title.setText(item == null ? "" : item.getTitle());
        return convertView;
    }
}
