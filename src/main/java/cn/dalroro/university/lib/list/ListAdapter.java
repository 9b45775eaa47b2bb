package cn.dalroro.university.lib.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of rows (ListInfo) and the items (ListItem) that draw them:
 * each row goes to the item whose getItemType() equals the row's getViewType(). Both lists are
 * kept by reference, so callers change the rows in place and then call notify*.
 */
public class ListAdapter extends RecyclerView.Adapter<ListViewHolder> {

    private final Context context;
    private final List<ListItem> items;
    private final List<ListInfo> infos;

    public ListAdapter(Context context, List<ListItem> items, List<ListInfo> infos) {
        this.context = context;
        this.items = items;
        this.infos = infos;
    }

    private ListItem itemFor(int viewType) {
        for (ListItem item : items) {
            if (item.getItemType() == viewType) {
                return item;
            }
        }
        throw new IllegalStateException("no ListItem for view type " + viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return infos.get(position).getViewType();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return itemFor(viewType).createViewHolder(context, parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        itemFor(holder.getItemViewType()).bindViewHolder(context, holder, position, infos);
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }
}
