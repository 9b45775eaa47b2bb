/*
 * Drives HomeActivity under Robolectric once consent has been accepted. It checks the tab strip
 * against the pager and LaunchConfig's home items, the exit confirmation on back, and D-pad LEFT
 * focus moves in a TV-sized landscape configuration. It also checks what gets started after the
 * launcher is given a view link. Each test begins from the AppStart helpers (acceptAndOpenHome, or
 * accept then startLauncher) and reads started activities back through nextStarted, which answers
 * null once nothing more was started. LABELS and PAGES are parallel arrays indexed by tab
 * position, so both must change together with the home items.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import cn.dalroro.module.browser.activity.SearchActivity;
import cn.dalroro.module.home.fragment.HistoryFragment;
import cn.dalroro.module.home.fragment.LocalFragment;
import cn.dalroro.module.home.fragment.NetFragment;
import cn.dalroro.p.cast.fragment.ScreenCastFragment;
import cn.dalroro.p.setting.fragment.SettingsFragment;
import cn.dalroro.tv.dialog.CommonDialog;
import cn.dalroro.tv.widget.TabLayout;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.sdk.launch.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Home after the first start: its five tabs and pages, the header, remote keys, the exit dialog, and links that land on Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppStart {

    /**
     * Expected tab texts in on-screen order; index i must match PAGES[i] and position i in
     * LaunchConfig's home items.
     */
    private static final String[] LABELS = {"本地", "网络", "历史", "投屏", "设置"};

    /**
     * Fragment class expected at each tab position; the check compares exact classes, so a
     * subclass at a position fails.
     */
    private static final Class<?>[] PAGES = {LocalFragment.class, NetFragment.class, HistoryFragment.class,
            ScreenCastFragment.class, SettingsFragment.class};

    /**
     * Walks from the last tab down to the first, so on every pass after the first the click has to
     * move the pager off the item the previous pass selected. Each pass expects the pager item,
     * the fragment class, the fragment's view being shown and LaunchConfig's current index all to
     * equal i.
     */
    @Test
    public void eachOfTheFiveTabsShowsItsPage() {
        HomeActivity home = acceptAndOpenHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.home_viewpager);
        // The tab column's children are taken to be the tabs themselves, each a TextView; any
        // other child would change this count and break the cast below.
        assertEquals(LABELS.length, tabs.getChildCount());
        for (int i = LABELS.length - 1; i >= 0; i--) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(LABELS[i], tab.getText().toString());
            tab.performClick();
            // Lets the click's effects land before the pager and the fragment are read.
            settle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = LaunchConfig.INSTANCE.getHomeItems().get(i).getFragment();
            assertEquals(PAGES[i], page.getClass());
            // getView() is non-null only once the fragment's view exists, and isShown is true only
            // if every ancestor is visible too.
            assertTrue(page.getView().isShown());
            // back, activity results and History's edit mode act on the tab that is showing
            assertEquals(i, LaunchConfig.INSTANCE.getCurrentIndex());
        }
    }

    /**
     * Back on Home opens a CommonDialog instead of finishing; the latest dialog is taken to be
     * that one, and its OK button must kill the current process, as ShadowProcess records.
     */
    @Test
    public void backAsksBeforeExitingAndConfirmingEndsTheProcess() {
        HomeActivity home = acceptAndOpenHome();
        home.onBackPressed();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出恒星播放器TV吗？", dialog.getTitleView().getText().toString());
        dialog.getTitleBtnOk().performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRouteHomeLinkLeavesOneHome() {
        accept();
        startLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("university://open?route=home")));
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        start(HomeActivity.class, home);
        // nor a player on the link, which would start 2 s after the link is handed on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    @Test
    public void anMtd3uuLinkOpensHome() {
        // getBooleanExtra defaults to false, so a missing key_intent_form_external extra fails as
        // surely as a false one.
        accept();
        startLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("mtd3uu://open")));
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // handed on as an external link, not as a plain start
        assertTrue(home.getBooleanExtra("key_intent_form_external", false));
    }

    /**
     * Runs in a 960x540 dp landscape mdpi configuration. Selects the tab at index 4, then from
     * each of two header texts sends a full D-pad LEFT press, down then up; focus must land on
     * that tab and the pager must stay on item 4.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void leftFromAPageAndFromTheHeaderFocusesTheTabColumn() {
        HomeActivity home = acceptAndOpenHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        tabs.getChildAt(4).performClick();
        settle();
        // a TV: the window has focus and no touch mode
        ViewRootImpl window = home.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // In touch mode, requestFocus returns false for views not focusable in touch mode, so the
        // assertion below and the key moves depend on leaving it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // 检查更新 is level with the user centre's column, below the tabs
        for (String from : new String[] {"检查更新", "搜索文件"}) {
            assertTrue(shown(home, from).requestFocus());
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Dispatching through ViewRootImpl sends the key through the normal focus search
                // from the focused view, not straight to one handler.
                window.dispatchInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_LEFT));
                settle();
            }
            // The message names the starting text that failed.
            assertTrue(from, tabs.getChildAt(4).isFocused());
        }
        assertEquals(4, ((ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem());
    }

    @Test
    public void theHeadersSearchOpensTheSearchScreen() {
        HomeActivity home = acceptAndOpenHome();
        shown(home, "搜索文件").performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Collects every view in the window matching text, asserts the first match in tree order is
     * shown and answers it; with no match, get(0) throws IndexOutOfBoundsException instead of a
     * labelled failure.
     */
    private static View shown(HomeActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.get(0).isShown());
        return found.get(0);
    }
}
