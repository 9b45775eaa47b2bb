package cn.dalroro.university.lib.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Makes and binds the rows of one view type in a ListAdapter; getItemType is the view type of
 * the ListInfo rows it serves.
 */
public interface ListItem {
    ListViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    void bindViewHolder(Context context, ListViewHolder holder, int position, List<ListInfo> list);

    int getItemType();
}
