package tv.douyu.model.bean;

/**
 * Which items the web page's "more" popup hides.
 */
public class SetRightItemBean {

    public boolean hideShare;

    public boolean hideRefresh;
}
