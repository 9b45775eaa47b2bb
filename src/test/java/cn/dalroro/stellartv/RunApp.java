package cn.dalroro.stellartv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: does the host's part of launching the app. It starts the manifest's MAIN/LAUNCHER
 * activity (or, with -Duri=..., the activity that takes that VIEW intent), runs the main looper,
 * follows each activity the app starts, and prints each screen (its class and visible texts,
 * dialogs included) with a PNG in target/. -Dclick=a,b,... clicks the views with those texts, in
 * order. The screen is a TV's (960x540). Kept out of the default test run by its name: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RunApp {

    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new AssertionError("no activity in the manifest takes " + intent);
        Deque<String> clicks = new ArrayDeque<>();
        String clickList = System.getProperty("click", "");
        if (!clickList.isEmpty()) clicks.addAll(Arrays.asList(clickList.split(",")));

        Activity current = start(intent.setClassName(app, found.get(0).activityInfo.name));
        while (true) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                current = start(next);
            }
            print(current);
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the app ended its process");
                return;
            }
            if (clicks.isEmpty()) return;
            String text = clicks.poll();
            View view = null;
            for (Dialog dialog : showingDialogs()) {
                if (view == null) view = find(dialog.getWindow().getDecorView(), text);
            }
            if (view == null) view = find(current.getWindow().getDecorView(), text);
            if (view == null) throw new AssertionError("nothing on screen reads \"" + text + "\"");
            System.out.println("click: " + text);
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent(); // a row's word
            view.performClick();
            settle();
        }
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("start: " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing.add(dialog);
        }
        return showing;
    }

    private void print(Activity activity) throws Exception {
        String state = activity.isFinishing() ? " (finishing)" : "";
        System.out.println("== screen: " + activity.getClass().getName() + state);
        shot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog dialog : showingDialogs()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            shot(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
        }
    }

    private void shot(View root, String name) throws Exception {
        texts(root);
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        File png = new File(System.getProperty("app.outputDir", "target"), String.format("screen-%02d-%s.png", ++screens, name));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   png: " + png.getPath());
    }

    /** The texts a person sees: pages a pager keeps off screen are left out. */
    private static void texts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (android.text.TextUtils.equals(text, view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
