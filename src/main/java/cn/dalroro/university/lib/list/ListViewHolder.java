package cn.dalroro.university.lib.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder every ListItem makes; subclasses look up their row's views.
 */
public class ListViewHolder extends RecyclerView.ViewHolder {

    public ListViewHolder(View itemView) {
        super(itemView);
    }
}
