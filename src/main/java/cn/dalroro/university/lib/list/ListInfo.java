package cn.dalroro.university.lib.list;

/**
 * One row's data in a ListAdapter. Its view type picks the ListItem whose getItemType() is equal;
 * it is 0 unless a subclass says otherwise.
 */
public class ListInfo {

    public int getViewType() {
        return 0;
    }

    public void setViewType(int viewType) {
    }
}
