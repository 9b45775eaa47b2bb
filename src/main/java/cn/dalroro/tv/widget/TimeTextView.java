/*
 * Shows the current time as hours and minutes and refreshes it by having a TimeRunnable repost
 * itself on the view's Handler every 1000 ms. The constructor starts the loop, onAttachedToWindow
 * clears any pending run and restarts it so one loop is queued, and onDetachedFromWindow removes
 * it to stop the updates. The runnable reaches the handler and itself through the two static
 * accessors.
 */
package cn.dalroro.tv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间展示TextView
 */
public class TimeTextView extends AppCompatTextView {

    public static PatchRedirect patchRedirect;

    /**
     * Created in init with the no-argument constructor, so runs are posted to the Looper of the
     * thread that builds the view.
     */
    public Handler handler;
    public TimeRunnable timeRunnable;

    @SuppressLint("SimpleDateFormat")
    public class TimeRunnable implements Runnable{
        public static PatchRedirect patchRedirect;

        private TimeRunnable() {}

        @Override
        public void run() {

            if (PatchProxy.proxy(new Object[0],this,patchRedirect, false,2380, new Class[0],Void.TYPE).isSupport){
                return;
            }


            // A 24-hour pattern, e.g. 09:05 or 21:47, in the default time zone; polling every
            // second means a minute change shows within about a second.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date d1 = new Date();
            String t1 = simpleDateFormat.format(d1);

            TimeTextView.this.setText(t1);

            // Reposting itself keeps the loop going until onDetachedFromWindow removes the
            // callback.
            getHandler(TimeTextView.this).postDelayed(getTimeRunnable(TimeTextView.this),1000);
        }
    }

    public TimeTextView(Context context) {
        super(context);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2350, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        handler = new Handler();
        timeRunnable = new TimeRunnable();
        handler.post(timeRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0],this,patchRedirect,false,2351,new Class[0],Void.TYPE).isSupport){
            return;
        }

        // Removing first stops the constructor's still-pending post from starting a second loop,
        // which would refresh twice per second.
        handler.removeCallbacks(timeRunnable);
        handler.post(timeRunnable);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0],this,patchRedirect,false,2352,new Class[0],Void.TYPE).isSupport){
            return;
        }

        handler.removeCallbacks(timeRunnable);
        super.onDetachedFromWindow();
    }

    public static Handler getHandler(TimeTextView instance){
        return instance.handler;
    }

    public static TimeRunnable getTimeRunnable(TimeTextView instance){
        return instance.timeRunnable;
    }
}
