/*
 * Renders the settings screen from the config that SettingConfigManager loads. loadSettings runs
 * when the view is created and on every resume, and renderSettings rebuilds one cell per setting
 * item, with a clickable text for each child option. Tapping an option goes to onSettingSelected,
 * which changes the item's check, writes it through SettingConfigManager and rebuilds the list.
 * settingConfig is the shared state: the shown snapshot, whose items are changed in place and then
 * saved. A small view lookup cache lives until the view is destroyed.
 */
package cn.dalroro.p.setting.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import cn.dalroro.module.home.fragment.HistoryControlViewModel
import cn.dalroro.p.setting.bean.SettingChildItem
import cn.dalroro.p.setting.bean.SettingConfigBean
import cn.dalroro.p.setting.bean.SettingItem
import cn.dalroro.p.setting.manager.SettingConfigManager
import cn.dalroro.university.lib.launch.update.AppVersionManager

import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R

import java.util.HashMap

class SettingsFragment : SoraFragment() {
    private var settingGroup: LinearLayout? = null

    private var settingConfig: SettingConfigBean? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun getPageName(): String {
        return this.javaClass.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        settingGroup = view.findViewById(R.id.setting_group)
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    // Reloads the config and re-renders only when it is newer than the shown one
    private fun loadSettings() {
        val config = SettingConfigManager.loadConfig()
        val current = settingConfig
        when {
            // A null loaded config is stored here too, so settingConfig stays null and the next
            // resume tries again.
            current == null -> {
                settingConfig = config
                renderSettings(config)
            }
            // Example: shown time 100 and loaded time 100 gives no re-render; loaded 120 replaces
            // it. A null load counts as time 0.
            current.time < (config?.time ?: 0L) -> {
                settingConfig = config
                renderSettings(config)
            }
        }
    }

    private fun renderSettings(config: SettingConfigBean?, lastItemKey: String? = null) {
        // Returning early leaves whatever views were rendered before in place.
        if (config == null) {
            return
        }
        val items = config.settingList
        if (items == null || items.isEmpty()) {
            return
        }
        // lastItemKey is compared with child titles, not keys; the matching option gets focus
        // after the rebuild.
        var lastChild: View? = null
        settingGroup?.removeAllViews();
        for (item in items) {
            val groupView = LayoutInflater.from(context).inflate(
                R.layout.view_setting_cell,
                settingGroup!!,
                false
            )
            val cell: LinearLayout = groupView.findViewById(R.id.ll_cell)
            val title: TextView = groupView.findViewById(R.id.title) as TextView
            title.text = item.title
            if (!item.children.isNullOrEmpty()) {
                for (child in item.children!!) {
                    var childView = LayoutInflater.from(context).inflate(
                        R.layout.item_setting_text,
                        cell,
                        false
                    )
                    val childText = childView.findViewById<TextView>(R.id.child_text);
                    childText.text = child.title;
                    // Example: with check "night" and child keys "day" and "night", only the
                    // second is shown selected.
                    childText.isSelected =
                        !TextUtils.isEmpty(child.key) && child.key == item.check;
                    childText.setOnClickListener {
                        onSettingSelected(item, child)
                    }
                    if (child.title == lastItemKey) {
                        lastChild = childText
                    }
                    cell.addView(childView)
                }
            }
            settingGroup?.addView(groupView)
        }
        lastChild?.requestFocus()
    }

    private fun onSettingSelected(item: SettingItem, child: SettingChildItem) {
        // The update check only starts a version check and never changes the stored selection.
        if (child.key == "check_update") {
            AppVersionManager.getInstance().checkVersion(getActivity(), false)
        } else if (!TextUtils.isEmpty(child.key)) {
            // Acts only when the item has a key and the choice differs, so tapping the
            // already-selected option saves nothing.
            if (!TextUtils.isEmpty(item.key) && item.check != child.key) {
                // item comes from settingConfig's own list, so this change is what saveConfig
                // writes.
                item.check = child.key;
                SettingConfigManager.putSetting(item.key, item.check)
                SettingConfigManager.saveConfig(settingConfig)
                // The old views are removed by the rebuild, so the tapped option's title is passed
                // to give it focus again.
                renderSettings(settingConfig, child.title)
                if (item.key == "history_mode") {
                    // Notify the history view model that the history mode changed
                    context.takeIf { it is FragmentActivity }?.apply {
                        // The ViewModel is scoped to the activity, so other observers in that
                        // activity see the change.
                        val mode = ViewModelProvider(this as FragmentActivity)[HistoryControlViewModel::class.java]
                        mode.editModeLiveData.value = true;
                    }
                }
            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear();
    }

    /**
     * A null result from findViewById is cached too, but a null entry triggers a fresh lookup on
     * the next call.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            // Before a view exists this returns null without caching anything.
            val rootView = getView() ?: return null
            view = rootView.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps cached views from outliving the hierarchy they came from.
        clearViewCache();
    }
}
