package cn.dalroro.university.lib.list;

/**
 * One row's data in a ListAdapter list. Its view type picks the ListItem whose getItemType is the
 * same number; 0 unless a subclass says otherwise.
 */
public abstract class ListInfo {
    public int getViewType() {
        return 0;
    }

    public void setViewType(int type) {
    }
}
