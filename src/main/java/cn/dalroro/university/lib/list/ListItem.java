package cn.dalroro.university.lib.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Makes and binds the rows of one view type in a ListAdapter: the rows whose ListInfo view type
 * equals getItemType().
 */
public interface ListItem {

    ListViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    /**
     * list is the adapter's whole list, and position the row to bind in it.
     */
    void bindViewHolder(Context context, ListViewHolder holder, int position, List<ListInfo> list);

    int getItemType();
}
