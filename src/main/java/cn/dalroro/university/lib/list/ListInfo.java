package cn.dalroro.university.lib.list;

/**
 * One row of a ListAdapter. Its view type picks the ListItem whose getItemType() is equal; the
 * default is 0.
 */
public class ListInfo {

    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int type) {
        viewType = type;
    }
}
