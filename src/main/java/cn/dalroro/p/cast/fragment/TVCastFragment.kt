/*
 * Cast settings page with an editable device name and an on/off switch that starts or stops
 * DLNARendererService. castEnabled starts true, so creating the view runs updateSwitchIcon and
 * then switchRenderer, which starts the renderer at once. Each tap on the switch flips the flag
 * and repeats that pair. The bind flag and the connection sit in the companion, shared by every
 * instance. The connection hands the bound service to StellarPlayerManager. Most methods first
 * defer to PatchProxy and skip their body when isSupport is set.
 */
package cn.dalroro.p.cast.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dalroro.tv.dialog.CommonInputDialog
import cn.obmetix.stellarplayer.wrap.StellarPlayerManager
import com.android.lh.dlna.dmr.DLNARendererService
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R

/**
 * desc: 投屏设置碎片页面，可修改设备名称并开关投屏。
 */
class TVCastFragment : SoraFragment(), View.OnClickListener {
    /**
     * The confirmed dialog input is only written into this view; nothing else in this class stores
     * the name.
     */
    private var deviceNameView: TextView? = null
    private var switchView: ImageView? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lives only in this instance, so a new instance starts at true again and its onViewCreated
     * restarts the renderer.
     */
    private var castEnabled: Boolean = true

    /**
     * The icon follows castEnabled, so call this after every change of the flag so that the switch
     * matches the renderer.
     */
    private fun updateSwitchIcon() {
        val customSoraPatchRedirect = patchRedirect14
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                customSoraPatchRedirect,
                false,
                532,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        if (castEnabled) {
            switchView?.setImageResource(R.drawable.icon_cast_on)
        } else {
            switchView?.setImageResource(R.drawable.icon_cast_off)
        }
    }

    /**
     * Runs the renderer while castEnabled: started and bound through the application, so it
     * outlives this page, and handed to the player through StellarPlayerManager; stopped when off.
     */
    private fun switchRenderer() {
        // With no context, for example when detached, nothing is started or stopped and
        // rendererBound keeps its value.
        val app = context?.applicationContext ?: return
        val intent = Intent(app, DLNARendererService::class.java)
        if (castEnabled) {
            app.startService(intent)
            // startService keeps the service running independently of the binding. The bind result
            // is kept so that disabling knows whether to unbind.
            rendererBound = app.bindService(intent, rendererConnection, Context.BIND_AUTO_CREATE)
        } else {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // hence the flag check.
            if (rendererBound) {
                app.unbindService(rendererConnection)
            }
            rendererBound = false
            app.stopService(intent)
            // Cleared here as well because onServiceDisconnected is not called for a normal
            // unbind.
            StellarPlayerManager.dlnaRendererService = null
        }
    }

    override fun getPageName(): String {
        val customSoraPatchRedirect = patchRedirect14
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(0),
            this,
            customSoraPatchRedirect,
            false,
            530,
            arrayOf<Class<*>>(),
            String::class.java
        )
        return if (result.isSupport) {
            result.result as String
        } else TVCastFragment::class.java.simpleName
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val customSoraPatchRedirect = patchRedirect14
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(layoutInflater, viewGroup, bundle),
            this,
            customSoraPatchRedirect,
            false,
            528,
            arrayOf<Class<*>>(
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Bundle::class.java
            ),
            View::class.java
        )
        return if (result.isSupport) {
            result.result as View?
        } else layoutInflater.inflate(R.layout.fragment_tv_cast, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val customSoraPatchRedirect = patchRedirect14
        if (PatchProxy.proxy(
                arrayOf(view, bundle),
                this,
                customSoraPatchRedirect,
                false,
                529,
                arrayOf<Class<*>>(View::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onViewCreated(view, bundle)
        // These ids must exist in fragment_tv_cast; if they are missing the fields stay null and
        // the safe calls elsewhere do nothing.
        deviceNameView = view.findViewById(R.id.device_name)
        switchView = view.findViewById(R.id.cast_switch)

        // The group views take the taps and both route to onClick. Unlike the two fields above, a
        // missing id here throws.
        view.findViewById<View>(R.id.device_name_group).setOnClickListener(this)
        view.findViewById<View>(R.id.switch_group).setOnClickListener(this)

        updateSwitchIcon()
        // Because castEnabled is true on a fresh instance, this starts and binds the renderer
        // every time the view is created.
        switchRenderer()
    }

    override fun onClick(view: View?) {
        val customSoraPatchRedirect = patchRedirect14
        if (PatchProxy.proxy(
                arrayOf<Any?>(view),
                this,
                customSoraPatchRedirect,
                false,
                531,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        if (view?.id == R.id.device_name_group) {
            // When the fragment is detached no dialog is made, and each safe call below is
            // skipped.
            val dialog = context?.let { CommonInputDialog(it) }
            dialog?.setEventCallBack(object : CommonInputDialog.EventCallBack {
                // A val fixed at null, which is what onConfirm passes to PatchProxy.
                val patchRedirect: PatchRedirect? = null

                override fun negativeEvent() {
                }

                override fun onConfirm(input: String?) {
                    val customSoraPatchRedirect1 = patchRedirect
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(input),
                            this,
                            customSoraPatchRedirect1,
                            false,
                            563,
                            arrayOf<Class<*>>(
                                String::class.java
                            ),
                            Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }
                    // A null input clears the shown name. No check happens here beyond whatever
                    // setMaxLength(20) makes the dialog enforce.
                    deviceNameView?.text = input
                }
            })

            // The title and hint mean "change device name" and "enter device name". The callback
            // is attached before show, so a confirm cannot be missed.
            dialog?.setTitleText("修改设备名称")
            dialog?.setMaxLength(20)
            dialog?.setHint("请输入设备名称")
            dialog?.show()
        } else if (view?.id == R.id.switch_group) {
            // Flip, redraw, then apply. From true, a tap sets false, shows icon_cast_off, unbinds
            // if bound and stops the service.
            castEnabled = !castEnabled
            updateSwitchIcon()
            switchRenderer()
        }
    }

    fun clearViews() {
        val customSoraPatchRedirect = patchRedirect14
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                customSoraPatchRedirect,
                false,
                534,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Empties the map but keeps it for reuse.
        viewCache?.clear()
    }

    fun findCachedView(i: Int): View? {
        val customSoraPatchRedirect = patchRedirect14
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(Integer.valueOf(i)),
            this,
            customSoraPatchRedirect,
            false,
            533,
            arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
            View::class.java
        )
        if (result.isSupport) {
            return result.result as View?
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![Integer.valueOf(i)]
        // A cached null misses again, so an id missing from the layout is searched on every call.
        if (view == null) {
            // When there is no view there is nothing to search; null comes back and is not cached.
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(i)

            viewCache!![Integer.valueOf(i)] = view
        }
        return view
    }

    override fun onDestroyView() {
        val customSoraPatchRedirect = patchRedirect14
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                customSoraPatchRedirect,
                false,
                535,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onDestroyView()
        // Drops cached views from the destroyed hierarchy after super has run.
        clearViews()
    }

    companion object {
        /**
         * The constant `patchRedirect`.
         */
        @JvmField
        var patchRedirect14: PatchRedirect? = null

        /**
         * Kept in the companion so that whichever instance disables casting knows whether the bind
         * made by another instance is still active.
         */
        private var rendererBound = false

        /** One connection for every instance of the page, so any of them can unbind it. */
        private val rendererConnection = object : ServiceConnection {
            // The service is published only when the binder is a RendererServiceBinder; any other
            // binder stores null.
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                StellarPlayerManager.dlnaRendererService =
                    (binder as? DLNARendererService.RendererServiceBinder)?.rendererService
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // Called when the service's process goes away, not on unbindService, so the player
                // drops its reference here.
                StellarPlayerManager.dlnaRendererService = null
            }
        }
    }
}
