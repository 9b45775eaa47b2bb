package cn.dalroro.university.lib.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of ListInfo rows. Each row is made and bound by the ListItem
 * whose getItemType() equals the row's view type. The lists are the callers' own, not copies:
 * callers change them in place and then call notifyDataSetChanged().
 */
public class ListAdapter extends RecyclerView.Adapter<ListViewHolder> {

    private final Context context;
    private final List<ListItem> items;
    private List<ListInfo> infos;

    public ListAdapter(Context context, List<ListItem> items, List<ListInfo> infos) {
        this.context = context;
        this.items = items;
        this.infos = infos;
        // A row's view stays at its position across notifyDataSetChanged(), and so does the focus on it.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows another list of rows.
     */
    public void setData(List<ListInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    private ListItem findItem(int viewType) {
        if (items != null) {
            for (ListItem item : items) {
                if (item != null && item.getItemType() == viewType) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        ListInfo info = infos.get(position);
        return info == null ? 0 : info.getViewType();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = context != null ? context : parent.getContext();
        ListItem item = findItem(viewType);
        // A row type with no ListItem gets an empty view rather than a crash.
        if (item == null) {
            return new ListViewHolder(new View(ctx));
        }
        return item.createViewHolder(ctx, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        ListItem item = findItem(holder.getItemViewType());
        if (item != null) {
            item.bindViewHolder(context != null ? context : holder.itemView.getContext(), holder, position, infos);
        }
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }
}
