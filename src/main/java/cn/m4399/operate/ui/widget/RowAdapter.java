/*
 * Backs a list with a caller's List and one layout named as a resource string. getView reuses a
 * recycled row when the list passes one and inflates the layout only when it does not; bind then
 * fills that row. setItems swaps the list and tells the attached view to redraw.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/** A list's adapter whose rows all come from one layout; subclasses fill a row from its item. */
public abstract class RowAdapter<T> extends BaseAdapter {

    private final Context context;
    private final String layout;
    private List<T> items;

    protected RowAdapter(Context context, String layout, List<T> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    /**
     * The list is held as given, not copied; a list that changes later needs another setItems or
     * notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must not be null, or this throws.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items are reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, which the list does itself.
            row = LayoutInflater.from(context).inflate(ResourceFinder.getLayoutId(layout),
                    parent, false);
        }
        bind(row, items.get(position));
        return row;
    }

    protected abstract void bind(View row, T item);
}
