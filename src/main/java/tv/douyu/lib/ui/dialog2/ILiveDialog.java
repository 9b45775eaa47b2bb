package tv.douyu.lib.ui.dialog2;

/**
 * A dialog shown by DialogUtil.
 */
public interface ILiveDialog {

    boolean isShowing();

    void dismiss();
}
