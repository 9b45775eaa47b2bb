/*
 * Checks which start-up items an AppInitTask files under each stage, by building it for a process
 * name and package name and reading its stageItems map, keyed by stage number, as lists of item
 * names.
 */
package com.evmeto.init.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evmeto.init.common.app.AppInitItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which start-up tasks run in which process and stage. */
@RunWith(RobolectricTestRunner.class)
public class AppInitTaskTest {

    /**
     * Keeps the items' order, so the list assertions below check order as well as content.
     */
    private static List<String> names(List<AppInitItem> items) {
        List<String> names = new ArrayList<>();
        for (AppInitItem item : items) names.add(item.name);
        return names;
    }

    @Test
    public void theMainProcessRunsItsTasksInTheirStages() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitTask task = new AppInitTask(app, "cn.dalroro.stellartv", "cn.dalroro.stellartv", 1, 3, false);
        // List.of equality fails on any extra, missing or reordered name, so stage 3 must hold
        // exactly these two.
        assertEquals(List.of("DYWorkManagerAppInit", "LoadConfigAppInit"), names(task.stageItems.get(3)));
        List<String> first = names(task.stageItems.get(1));
        assertEquals(23, first.size());
        assertTrue(first.contains("LaunchInit") && first.contains("WebViewInit"));
    }

    @Test
    public void anotherProcessRunsOnlyTheAllProcessTaskInItsOwnStage() {
        Application app = RuntimeEnvironment.getApplication();
        // The process name is the package plus a :remote suffix; the map must then hold a single
        // stage, key 2, with WebViewInit alone.
        AppInitTask task = new AppInitTask(app, "cn.dalroro.stellartv:remote", "cn.dalroro.stellartv", 2, 3, false);
        assertEquals(1, task.stageItems.size());
        assertEquals(List.of("WebViewInit"), names(task.stageItems.get(2)));
    }
}
