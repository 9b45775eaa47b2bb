/*
 * Drives the app's activities under Robolectric the way a host and a user would, set up from
 * system properties, and prints what each screen shows. start prepares the device (battery,
 * storage volume, media provider, optional local server), resolves the launch intent and queues
 * the steps. It then loops: follow turns started and finished activities into changes on the
 * stack, focusTop gives window focus, print writes the texts and a PNG for each shown window, and
 * one step runs followed by settle. The stack field holds the activity controllers with the top at
 * its head, and windows, find, link and key all read it together with WindowManagerGlobal's window
 * list. The counters screens, toasts and scripts persist across passes, so PNG names, printed
 * toasts and bridge call ids do not repeat within a run.
 */
package cn.dalroro.stellartv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: does the host's part of launching the app, as a TV (960x540, UI mode television; -Dphone: a phone) and its user do. It starts the
 * manifest's MAIN/LAUNCHER activity (or, with -Duri=... and -Dmime=..., the activity that takes that VIEW
 * intent), runs the main looper, keeps the activity stack (the one under a finished activity is resumed),
 * answers permission requests as a user who taps allow (-Ddeny: no), hands a bound service its binder, and
 * prints each screen (its class and visible texts, dialogs, popups and toasts included) with a PNG in target/.
 * The device's battery is full, on mains. The emulated external storage is a volume; -Dput=hostfile=relative/path,... puts files on it first;
 * its pictures are the media store's images.
 * Steps: -Dclick=a,b,... clicks the views with those texts; -Dsteps='click:a|type:text|key:DPAD_RIGHT|long:a|wait:5'
 * also types into the focused (or first shown) field (in place of what it holds), sends remote keys (KEYCODE_ names) and waits seconds of
 * the looper's clock and of real time; js:Module.method {json} is a web page's call of the bridge it was given (answers printed as they come). Kept out of the default test run by its name: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RunApp {

    /**
     * PNGs written so far in this run; shot pre-increments it, so the first file is screen-01-...
     * and numbering runs across all screens and windows.
     */
    private int screens;
    /**
     * How many of the application's shown toasts print has already printed; each pass prints only
     * those at or past this index.
     */
    private int toasts;
    /**
     * Last id given to a js: bridge call; it is pre-incremented, so the first call gets id "1".
     */
    private int scripts;
    /**
     * Activity controllers with the top at the head (push and peek); only the head is resumed, the
     * ones under it were stopped when they were covered.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** A page's side of js: steps: each answer the app gives it (ModuleBridgeCallback...) is printed when it comes. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static, so it collects every bridge answer of the run; the js: step searches it for its
         * own call id.
         */
        static final List<String> ANSWERS = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The shadow's own evaluateJavascript runs first, so the page behaves as before and
            // this override only adds the record.
            super.evaluateJavascript(script, callback);
            // Only bridge answers are kept and printed; other scripts the app evaluates are
            // ignored here.
            if (script.startsWith("ModuleBridgeCallback.")) {
                ANSWERS.add(script);
                System.out.println("page answered: " + script);
            }
        }
    }

    /** The media store's images (other tables answer nothing): a row for each picture on the volume, as its scan gives. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any other table gets a null cursor.
            if (!uri.getPath().endsWith("/images/media")) return null;
            // A fresh in-memory database (null path) is built for each query, so the rows match
            // the files on the volume at that moment, including files placed with -Dput.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_data TEXT, _size INTEGER, date_added INTEGER)");
            scan(Environment.getExternalStorageDirectory(), db);
            // Projection, selection, arguments and sort go straight to SQLite, so a caller may
            // only name the columns _data, _size and date_added.
            return new CursorWrapper(db.query("images", projection, selection, args, null, null, sort)) {
                @Override
                public void close() {
                    // Closing the cursor also closes its private database, so the database lives
                    // exactly as long as the cursor does.
                    super.close();
                    db.close();
                }
            };
        }

        /**
         * Walks the tree depth-first and inserts one row per image file; directories are recursed
         * into whatever their name suggests.
         */
        private static void scan(File dir, SQLiteDatabase db) {
            File[] files = dir.listFiles();
            // listFiles returns null for a directory it cannot list, which is treated as empty.
            for (File file : files == null ? new File[0] : files) {
                // The type comes from the file name alone, for example a.jpg gives image/jpeg and
                // is kept, while a.txt or a name without an extension is skipped.
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                if (file.isDirectory()) scan(file, db);
                else if (mime != null && mime.startsWith("image/")) {
                    ContentValues row = new ContentValues();
                    row.put("_data", file.getPath());
                    row.put("_size", file.length());
                    // Stored in seconds, for example a file modified at 5,250 ms is stored as 5.
                    row.put("date_added", file.lastModified() / 1000);
                    db.insert("images", null, row);
                }
            }
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Nothing can be written through this provider: inserts return no uri, deletes and updates
         * report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Returns when the steps run out (after printing the last screen), when no activity is left,
     * or when the app kills its process; a failing step ends it with an AssertionError.
     */
    @Test
    @Config(shadows = Page.class)
    public void start() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // Same size without the television qualifier; it is set before the application is first
        // fetched.
        if (System.getProperty("phone") != null) RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        // Removes the previous run's screen-* PNGs from app.outputDir (default target) so they do
        // not mix with the new numbering; a missing directory gives null and nothing is deleted.
        File[] old = new File(System.getProperty("app.outputDir", "target")).listFiles((dir, name) -> name.startsWith("screen-"));
        for (File png : old == null ? new File[0] : old) png.delete();
        if (System.getProperty("server") != null) {
            // With -Dserver, a local server is started from target/server before the application
            // runs anything; the release and patch properties are passed as they are, null when
            // unset.
            cn.dalroro.stellartv.server.StandInServer.start(new File("target/server"), System.getProperty("server.release"), System.getProperty("server.patch"));
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        // A sticky broadcast, so code registering for ACTION_BATTERY_CHANGED gets it at once:
        // level 100 of scale 100 is 100%, plugged into AC.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        File storage = Environment.getExternalStorageDirectory();
        // The external storage directory is registered as a primary, emulated, mounted volume, so
        // StorageManager lists it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "emulated", storage, "", UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // Each entry is host=relative, for example pics/a.jpg=DCIM/a.jpg copies to
        // <storage>/DCIM/a.jpg; the empty default splits into one empty entry, which is skipped.
        for (String put : System.getProperty("put", "").split(",")) {
            if (put.isEmpty()) continue;
            // Limit 2 keeps any further '=' in the destination path.
            String[] parts = put.split("=", 2);
            File to = new File(storage, parts[1]);
            // Files.copy creates no directories, so the parents are made first; an existing file
            // is overwritten.
            to.getParentFile().mkdirs();
            Files.copy(new File(parts[0]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("put: " + to);
        }
        // Registered under the media store authority, so MediaStore queries from the app reach
        // Media.query.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        String uri = System.getProperty("uri", "");
        String mime = System.getProperty("mime", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : mime.isEmpty() ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                : new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setDataAndType(Uri.parse(uri), mime);
        // The package is set, so only the app's own activities can match.
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new AssertionError("no activity in the manifest takes " + intent);
        // The -Dclick entries go first as click: steps, then the -Dsteps entries, each in the
        // order given.
        Deque<String> steps = new ArrayDeque<>();
        for (String click : System.getProperty("click", "").split(",")) {
            if (!click.isEmpty()) steps.add("click:" + click);
        }
        // The pipe is escaped because split takes a regular expression, in which | means
        // alternation.
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (!step.isEmpty()) steps.add(step);
        }

        // The first match's class is set explicitly, because start loads the activity class from
        // the intent's component.
        start(intent.setClassName(app, found.get(0).activityInfo.name));
        while (true) {
            follow(app);
            if (stack.isEmpty()) {
                System.out.println("no activity is left");
                return;
            }
            // Focus is given before printing, so the focused view shows up in the printout.
            focusTop();
            print(stack.peek().get());
            // Each intent is consumed as it is read, so every service start or stop is printed
            // once.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("service started: " + service.getComponent().getClassName());
            }
            for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; ) {
                System.out.println("service stopped: " + service.getComponent().getClassName());
            }
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the app ended its process");
                return;
            }
            if (steps.isEmpty()) return;
            String step = steps.poll();
            // The text after the first colon: wait:5 gives 5 and type:a:b gives a:b; a step with
            // no colon yields the whole step, matches no prefix and ends as an unknown step.
            String what = step.substring(step.indexOf(':') + 1);
            System.out.println("step: " + step);
            // The link is tried first, so a clickable span with this exact text takes the click
            // over a view reading the same.
            if (step.startsWith("click:") && link(what)) {
                System.out.println("link: " + what);
            } else if (step.startsWith("click:")) {
                View view = find(what);
                // Climbs to the nearest clickable ancestor but stops below an AdapterView, whose
                // rows take clicks through item clicks instead.
                while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                // A list row: the adapter view's item click runs with that row's position and id,
                // as a tap on it would.
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            } else if (step.startsWith("long:")) {
                // Unlike click, this climb has no AdapterView stop and goes up to the nearest
                // long-clickable ancestor.
                View view = find(what);
                while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performLongClick();
            } else if (step.startsWith("type:")) {
                View root = topWindow();
                // Only the top window is searched: its focused EditText if it has one, else its
                // first shown EditText.
                View field = root.findFocus() instanceof EditText ? root.findFocus() : first(root, EditText.class);
                if (field == null) throw new AssertionError("no field on screen to type into");
                EditText edit = (EditText) field;
                edit.requestFocus();
                // The whole content is replaced, so type:abc over xyz leaves abc, and type: with
                // nothing after it empties the field.
                edit.getText().replace(0, edit.length(), what);
            } else if (step.startsWith("js:")) {
                // The first shown WebView in the top window; the app must have added a JavaScript
                // interface to it under the name ModuleBridge.
                WebView page = first(topWindow(), WebView.class);
                if (page == null) throw new AssertionError("no web page on screen");
                Object bridge = shadowOf(page).getJavascriptInterface("ModuleBridge");
                // A space is appended so the split always gives two parts: Account.login becomes
                // [Account.login, ""] and Account.login {"a":1} becomes [Account.login, {"a":1}].
                String[] call = (what + " ").split(" ", 2);
                // Account.login gives module Account and method login; any further dot part is
                // ignored.
                String[] name = call[0].split("\\.");
                String id = String.valueOf(++scripts);
                // Called by reflection with module, method, JSON and id as strings, because the
                // bridge's class belongs to the app.
                bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class)
                        .invoke(bridge, name[0], name[1], call[1].trim(), id);
                settle();
                // An answer is matched by its id as the first argument, for example call 3 matches
                // ModuleBridgeCallback.x("3",...); later answers are still printed by Page when
                // they arrive.
                if (Page.ANSWERS.stream().noneMatch(answer -> answer.contains("(\"" + id + "\","))) {
                    System.out.println("page: no answer yet to call " + id);
                }
            } else if (step.startsWith("key:")) {
                key(what);
            } else if (step.startsWith("wait:")) {
                // Each pass is 100 ms of real time and 100 ms of looper time, so wait:2.5 runs 25
                // passes, 2.5 s on both clocks.
                for (int i = 0; i < Double.parseDouble(what) * 10; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            } else {
                throw new AssertionError("unknown step " + step);
            }
            // A wait has already moved both clocks, so it gets no extra settle.
            if (!step.startsWith("wait:")) settle();
        }
    }

    /** Starts what the app asked for, lets finished activities go, resumes the one left on top, answers permission requests. */
    private void follow(Application app) throws Exception {
        // Repeats until a pass starts and finishes nothing, because a start or a finish can cause
        // further starts and finishes.
        boolean changed = true;
        while (changed) {
            changed = false;
            List<Intent> started = new ArrayList<>();
            // Each intent is inserted at the front, so the list reverses the order in which the
            // shadow hands them out.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, intent);
            for (Intent next : started) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                // Implicit intents that resolve outside the app, or to nothing, go to outside;
                // explicit ones and implicit ones resolved inside the package are started here.
                if (next.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
                    outside(app, next);
                    settle();
                } else {
                    start(next.getComponent() == null ? new Intent(next).setClassName(app, info.activityInfo.name) : next);
                }
                changed = true;
            }
            // an activity that finished after starting another stops once the other has started
            if (shadowOf(app).peekNextStartedActivity() != null) continue;
            // Iterates over a copy because the loop removes from the stack.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                // Finishing activities below the top are removed and destroyed without pause or
                // stop, since they were already stopped when they were covered.
                if (!controller.get().isFinishing()) continue;
                // Decided before removal; after it, peek returns the activity underneath.
                boolean top = controller == stack.peek();
                System.out.println("finish: " + controller.get().getClass().getName());
                stack.remove(controller);
                if (top) controller.pause();
                // the one underneath comes back before the finished one stops, as on Android
                if (top && !stack.isEmpty()) {
                    try {
                        Activity done = controller.get();
                        // The one underneath receives the finished activity's starting intent,
                        // result code and result intent, as onActivityResult would.
                        shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                    // Restarted before resuming, because it was stopped when it was covered.
                    stack.peek().restart().resume();
                }
                if (top) controller.stop();
                controller.destroy();
                settle();
                changed = true;
            }
        }
    }

    /** Another app's screen, or the system's: a permission request is answered as a user would, anything else is only printed. */
    private void outside(Application app, Intent intent) {
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            System.out.println("start (outside the app): " + intent + " " + intent.getData());
            return;
        }
        // One result per requested permission, all of them granted or all denied.
        String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        boolean deny = System.getProperty("deny") != null;
        int[] results = new int[permissions.length];
        Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        // Only on allow are the permissions actually granted, so later permission checks agree
        // with the answer.
        if (!deny) shadowOf(app).grantPermissions(permissions);
        System.out.println((deny ? "deny: " : "allow: ") + String.join(", ", permissions));
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Iterates from the top; the first activity that accepts the result receives it and the
        // loop returns, and if none accepts it the answer is dropped.
        for (ActivityController<? extends Activity> controller : stack) {
            try {
                shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, result);
                return;
            } catch (RuntimeException notThisOne) {
                // asked by another activity
            }
        }
    }

    private void start(Intent intent) throws Exception {
        System.out.println("start: " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The order follows Android: the covered activity pauses, the new one is created, started
        // and resumed by setup, then the covered one stops.
        ActivityController<? extends Activity> covered = stack.peek();
        if (covered != null) covered.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (covered != null) covered.stop();
        settle();
    }

    /**
     * The last window given focus, compared by identity, so each window is focused only once while
     * it stays on top.
     */
    private View focusedWindow;

    /** The top window gets the window focus once, when it comes on top (a dialog closed gives it back to the window underneath), whatever the step. */
    private void focusTop() {
        View top = topWindow();
        if (top == focusedWindow) return;
        focusedWindow = top;
        // Called through ViewRootImpl by reflection; the idle that follows runs whatever the focus
        // change posted.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(top, "getViewRootImpl"), "windowFocusChanged", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A remote key to the top window, out of touch mode as a TV is (windows opened later too); no input method takes it first (there is none). */
    private void key(String name) {
        // The remote key name is prefixed, for example DPAD_RIGHT becomes KEYCODE_DPAD_RIGHT; an
        // unknown name fails the step.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new AssertionError("no key " + name);
        Object root = ReflectionHelpers.callInstanceMethod(topWindow(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "ensureTouchMode", ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
        // Down and up share one timestamp, and each is followed by an idle so its handling
        // finishes before the next one.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ReflectionHelpers.callInstanceMethod(root, "dispatchKeyFromIme",
                    ClassParameter.from(KeyEvent.class, new KeyEvent(now, now, action, code, 0)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** About a second, as a person takes between two steps. */
    private static void settle() throws InterruptedException {
        // 10 passes of 20 ms real sleep and 100 ms looper time: 1 s on the looper clock, 0.2 s of
        // real time for background threads.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The windows a person sees, bottom to top: the top activity's, then dialogs and popups over it. */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        List<View> activities = new ArrayList<>();
        // The stack iterates from the head, so index 0 is the top activity's decor view, and the
        // list must not be empty.
        for (ActivityController<? extends Activity> controller : stack) activities.add(controller.get().getWindow().getDecorView());
        shown.add(activities.get(0));
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = root.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            boolean covered = owner instanceof Activity && owner != stack.peek().get();
            // Activity decor views are left out here (the top one is already first), along with
            // hidden windows and those of covered activities.
            if (!activities.contains(root) && root.isShown() && !covered) shown.add(root);
        }
        return shown;
    }

    private View topWindow() {
        List<View> windows = windows();
        // The last shown window, that is the one drawn over the others; it needs a nonempty stack.
        return windows.get(windows.size() - 1);
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        // The shown-dialogs list still holds dialogs dismissed since, so only those still showing
        // are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing.add(dialog);
        }
        return showing;
    }

    private void print(Activity activity) throws Exception {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            // A plain text toast keeps its text in the shadow's text field, read by reflection; a
            // toast with a custom view has null there.
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) System.out.println("== toast: " + text);
            if (toast.getView() != null) {
                System.out.println("== toast:");
                // A toast's view is printed without the on-screen test, since it may not be
                // attached to any window.
                texts(toast.getView(), false);
            }
        }
        for (View root : windows()) {
            String name = activity.getClass().getSimpleName();
            if (root != activity.getWindow().getDecorView()) {
                // A window starts out named by its root view's class and is renamed to its
                // dialog's class when a showing dialog owns that root.
                name = root.getClass().getSimpleName();
                for (Dialog dialog : showingDialogs()) {
                    if (dialog.getWindow().getDecorView() == root) name = dialog.getClass().getSimpleName();
                }
                System.out.println("== window: " + name);
            } else {
                System.out.println("== screen: " + activity.getClass().getName());
            }
            shot(root, name);
        }
    }

    private void shot(View root, String name) throws Exception {
        texts(root, true);
        View focus = root.findFocus();
        // TextViews are left out because texts already marks them [focused], and touch mode is
        // left out because there focus is not shown.
        if (focus != null && !(focus instanceof TextView) && !root.isInTouchMode()) {
            String id = focus.getId() == View.NO_ID ? "" : " " + focus.getResources().getResourceEntryName(focus.getId());
            System.out.println("   focus: " + focus.getClass().getSimpleName() + id);
        }
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out gets
        // texts but no PNG.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        // For example the third shot of HomeActivity is saved as screen-03-HomeActivity.png.
        File png = new File(System.getProperty("app.outputDir", "target"), String.format("screen-%02d-%s.png", ++screens, name));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   png: " + png.getPath());
    }

    /** The texts a person sees: pages a pager keeps off screen are left out. */
    private static void texts(View view, boolean onScreen) {
        // getGlobalVisibleRect returns false when no part of the view is on screen; with onScreen
        // false every child is printed.
        if (onScreen && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) return;
        // Empty TextViews are skipped, and children are visited in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText() + (view.isFocused() ? "  [focused]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), onScreen);
        }
    }

    /** The view showing this text in the top window, which takes the touches. */
    private View find(String text) {
        View found = find(topWindow(), text);
        if (found == null) throw new AssertionError("nothing on screen reads \"" + text + "\"");
        return found;
    }

    private static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        // Compared by content, a TextView by its text and any other view by its content
        // description, so an image button matches its description; the first match depth-first
        // wins.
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

    /** A link inside a text (a clickable span over exactly these words) is tapped as a touch on it would. */
    private boolean link(String text) {
        for (View root : windows()) {
            // Searches the touchables of every shown window, not only the top one.
            for (View view : root.getTouchables()) {
                if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) continue;
                Spanned spanned = (Spanned) ((TextView) view).getText();
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    // The span must cover exactly these words, so a span over Terms matches
                    // click:Terms but not click:Terms of use.
                    if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                        // The span's onClick is called directly; no touch event is made.
                        span.onClick(view);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Only visibility is checked, with no on-screen rectangle as in find, so a shown view
        // placed off screen can still be returned.
        if (!view.isShown()) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
