package cn.dalroro.university.lib.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder type every ListItem creates.
 */
public class ListViewHolder extends RecyclerView.ViewHolder {

    public ListViewHolder(View itemView) {
        super(itemView);
    }
}
