/*
 * Shows a page for adding a network share: a header, two add-tool rows, a second header, and then
 * rows for devices the scanner finds. The RecyclerView gets a ListAdapter over the shared
 * infoList. initData fills the fixed rows and starts the scan, and onScanFinished appends device
 * rows. Tapping a tool or device row opens an input dialog, and a later RESULT_OK closes it.
 */
package cn.dalroro.module.browser.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.NasToolBean
import cn.dalroro.module.browser.dialog.NasInfoInputDialog
import cn.dalroro.module.browser.view.NasTitleListInfo
import cn.dalroro.module.browser.view.NasTitleListItem
import cn.dalroro.module.browser.view.NasToolListInfo
import cn.dalroro.module.browser.view.NasToolListItem
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.dalroro.playenginesdk.DeviceInfo
import com.dalroro.playenginesdk.ScanDeviceEngine
import com.dalroro.tribe.activity.BaseActivity
import com.orhanobut.logger.MasterLog

class NasScanActivity : BaseActivity(), ScanDeviceEngine.ScannerListener {

    /**
     * Stays null until initView finds it, and every use goes through ?. so earlier calls do
     * nothing.
     */
    private var deviceList: RecyclerView? = null

    /**
     * Backing list read by ListAdapter. initData and the posted block in onScanFinished append to
     * it.
     */
    private var infoList = ArrayList<ListInfo>()

    /**
     * Keeps the latest dialog so onActivityResult can dismiss it, and each tap replaces it.
     */
    private var inputDialog: NasInfoInputDialog? = null


    companion object {
        const val TAG = "NasScanActivity"

        fun start(context: Context) {
            val intent = Intent(context, NasScanActivity::class.java)
            // A non-Activity context has no task to join, so the new activity needs its own.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }


    /**
     * Built when the instance is created and released in onDestroy.
     */
    private val scanEngine = ScanDeviceEngine(this)

    override fun initData() {
        scanEngine.setScannerListener(this)
        scanEngine.startScanning()

        infoList.add(NasTitleListInfo("添加新共享"))

        infoList.add(NasToolListInfo(NasToolBean("添加SMB", "", NasType.addSamba)))

        infoList.add(NasToolListInfo(NasToolBean("添加DAV", "", NasType.addDav)))

        infoList.add(NasTitleListInfo("可用的共享"))

        // One full refresh covers the four fixed rows, and it does nothing if no adapter is set
        // yet.
        deviceList?.adapter?.notifyDataSetChanged()
    }

    override fun initView() {
        deviceList = findViewById(R.id.device_list)
        deviceList?.layoutManager = LinearLayoutManager(context)
        deviceList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds the same bottom gap under every row, including the last.
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.px16)
            }
        })
    }

    override fun initAdapter() {
        val map = ArrayList<ListItem>()

        // Handles both tool and device rows, since both use NasToolListInfo, and a null bean is
        // ignored.
        map.add(NasToolListItem(object : NasToolListItem.OnItemClickListener {
            override fun onItemClick(position: Int, bean: NasToolBean?) {
                if (bean != null) {
                    inputDialog = NasInfoInputDialog(this@NasScanActivity, bean)
                    inputDialog?.show()
                }
            }
        }))
        map.add(NasTitleListItem())
        deviceList?.adapter = ListAdapter(context, map, infoList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success result closes the dialog, and a cancel leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            inputDialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_nas_scan_activity)
        setPageTitle("新增文件来源")
    }

    override fun onDestroy() {
        super.onDestroy()
        scanEngine.destroy()
    }

    override fun onScanFinished(result: DeviceInfo?) {
        MasterLog.d(TAG, "onScanFinished result = $result")
        // Posting runs the append and the notify together on the view's thread. A null result
        // still adds a row with empty name and ip.
        deviceList?.post {
            infoList.add(NasToolListInfo(NasToolBean(result?.name ?: "", result?.ip ?: "", NasType.samba)))

            // size - 1 is the row just added, so after the four fixed rows the first device is
            // position 4.
            deviceList?.adapter?.notifyItemInserted(infoList.size - 1)
        }
    }

    override fun onUpLoading() {
        MasterLog.d(TAG, "onUpLoading")
    }

}
