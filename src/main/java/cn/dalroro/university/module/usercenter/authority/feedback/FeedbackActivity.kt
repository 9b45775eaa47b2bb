/*
 * Shows the problem grid and sends the chosen label as feedback, closing the screen when the
 * request succeeds. Clicking a cell selects it and submits at once. The Enter and D-pad center
 * keys also submit, using whatever label is already selected. With no selection, only a toast is
 * shown. submitFeedback builds a reason string from the app version and device model, picks the
 * host from DYHostAPI.runMode, posts through AuthorityApi and then starts a log upload.
 */
package cn.dalroro.university.module.usercenter.authority.feedback

import android.os.Bundle
import android.view.KeyEvent
import android.widget.AdapterView
import android.widget.GridView
import cn.dalroro.tv.util.TVToastUtils
import cn.dalroro.university.module.usercenter.authority.AuthorityApi
import cn.dalroro.university.module.usercenter.authority.adapter.FeedbackAdapter
import com.dalroro.tribe.activity.BaseActivity
import com.evmeto.lib.dylog.upload.DYLogUploadManager
import com.evmeto.lib.utils.DYAppUtils
import com.evmeto.lib.utils.DYDeviceUtils
import com.evmeto.lib.utils.DYUUIDUtils
import com.evmeto.sdk.net.DYHostAPI
import com.evmeto.sdk.net.ServiceGenerator
import com.evmeto.sdk.net.bean.ErrorModel
import com.evmeto.sdk.net.callback.NewAPISubscriber
import com.evmeto.tribe.module.usercenter.R

class FeedbackActivity : BaseActivity() {
    private lateinit var mGridView: GridView
    private lateinit var mGridAdapter: FeedbackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setToolbarName("问题反馈")
    }

    override fun initView() {
        mGridView = findViewById(R.id.feedback_gridview)
        mGridAdapter = FeedbackAdapter(this)
        mGridView.adapter = mGridAdapter
        mGridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            mGridAdapter.selectItem(position)
            submitFeedback()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes these two keys. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            submitFeedback()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun submitFeedback() {
        val selectedItem = mGridAdapter.selectedItem
        if (selectedItem == null) {
            TVToastUtils.showShortToast("请选择需要反馈的问题")
            return
        }
        val appVersion = DYAppUtils.getVersionName()
        val deviceName = DYDeviceUtils.getDeviceModel()
        // For example, version "2.1.0" and model "M1" give
        // "appVersion:2.1.0,deviceName:M1,AndroidTV".
        val reason = "appVersion:" + appVersion + ",deviceName:" + deviceName + ",AndroidTV"
        // When runMode is 0 the configured stellarApiUrl is used, and any other value uses the
        // fixed host string.
        val host = if (DYHostAPI.runMode == 0) DYHostAPI.stellarApiUrl else "https://api-dev.example/"
        val did = DYUUIDUtils.getUuid()
        val api = ServiceGenerator.createService(AuthorityApi::class.java)
        // Arguments map in order to type, reason, content, images, contact and did. The selected
        // label goes in content, and images and contact are sent empty.
        api.addFeedback(host, "999", reason, selectedItem.toString(), "", "", did)
                .subscribe(object : NewAPISubscriber<String?>() {
                    override fun onNext(s: String?) {
                        TVToastUtils.showShortToast("反馈成功")
                        // The activity closes only on success. On error it stays open and shows
                        // the server's message, so the user can submit again.
                        finish()
                    }

                    override fun onError(code: Int, msg: String?, errorModel: ErrorModel?) {
                        TVToastUtils.showShortToast(errorModel?.showMessage)
                    }

                })

        // This runs on every submission that passes the selection check, whatever the result of
        // the feedback request.
        DYLogUploadManager.getInstance().uploadLogs()
    }

    override fun initEvent() {}
    override fun initData() {}
}
