package cn.dalroro.university.lib.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Makes and binds the rows of one view type in a ListAdapter.
 */
public interface ListItem {

    /** The view type of the ListInfo rows this item handles. */
    int getItemType();

    ListViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    /** list is the adapter's whole row list; position indexes into it. */
    void bindViewHolder(Context context, ListViewHolder holder, int position, List<ListInfo> list);
}
