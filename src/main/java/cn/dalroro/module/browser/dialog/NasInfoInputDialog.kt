/*
 * Collects NAS connection details in a dialog and opens the NAS file browser with them. onCreate
 * inflates the layout, looks up the views, wires the OK button and then adjusts the title and
 * visible fields from nasToolBean.type, so findViews must run before initUi. On OK, onClick merges
 * the typed values with the bean's stored name and IP, maps the type to samba or webDav, and hands
 * a serializable NasInfo to NasFileBrowserActivity.
 */
package cn.dalroro.module.browser.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.activity.NasFileBrowserActivity
import cn.dalroro.module.browser.bean.NasToolBean
import cn.dalroro.tv.util.TVToastUtils

/**
 * 输入NAS相关信息
 */
class NasInfoInputDialog(private val mContext: Context, private val nasToolBean: NasToolBean) : Dialog(mContext, R.style.alert_dialog), View.OnClickListener {
    private var okButton: View? = null
    private var titleView: TextView? = null
    private var nameEdit: EditText? = null
    private var addressEdit: EditText? = null
    private var usernameEdit: EditText? = null
    private var passwordEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_nas_input_dialog)
        findViews()
        bindClickListener()
        initUi()
    }

    private fun initUi() {
        updateTitleByType()
        hideFieldsForSamba()
    }

    private fun findViews() {
        okButton = findViewById(R.id.btn_ok)
        titleView = findViewById(R.id.title)
        nameEdit = findViewById(R.id.name_edit)
        addressEdit = findViewById(R.id.address_edit)
        usernameEdit = findViewById(R.id.username_edit)
        passwordEdit = findViewById(R.id.password_edit)
    }

    private fun bindClickListener() {
        okButton?.setOnClickListener(this)
    }

    /**
     * 连接samba时,隐藏显示名称和地址输入框
     */
    private fun hideFieldsForSamba() {
        // 是否需要输入连接信息
        if (nasToolBean.type == NasType.samba) {
            // For samba the name and address come from nasToolBean instead, which is why onClick
            // skips these two fields for that type.
            nameEdit?.visibility = View.GONE
            addressEdit?.visibility = View.GONE
        }
    }

    /**
     * 根据参数调整标题
     */
    private fun updateTitleByType() {
        // Types other than addSamba, samba and addDav keep the layout's own title, and only addDav
        // changes the address hint.
        when (nasToolBean.type) {
            NasType.addSamba -> {
                titleView?.text = "添加SMB"
            }
            NasType.samba -> {
                titleView?.text = "加入设备"
            }
            NasType.addDav -> {
                titleView?.text = "添加WebDav"
                addressEdit?.hint = "例:https://192.168.0.1:80"
            }
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_ok) {
            // For samba the stored bean values are used to match the hidden fields; every other
            // type reads the edit texts, falling back to "" when a view is missing.
            var name: String? = nasToolBean.name
            var address: String? = nasToolBean.ip
            if (nasToolBean.type != NasType.samba) {
                name = nameEdit?.text?.toString() ?: ""
                address = addressEdit?.text?.toString() ?: ""
            }
            val username = usernameEdit?.text?.toString()
            val password = passwordEdit?.text?.toString()

            // Starts as samba, so any type other than the four checked below is sent as the samba
            // enum name.
            var type: String = NasType.samba.name
            if (nasToolBean.type == NasType.samba || nasToolBean.type == NasType.addSamba) {
                type = NasType.samba.name
            } else if (nasToolBean.type == NasType.webDav || nasToolBean.type == NasType.addDav) {
                type = NasType.webDav.name
            }

            // isEmpty treats both null and "" as empty, so the !! on address below cannot fail;
            // the toast wording follows the mapped type.
            if (TextUtils.isEmpty(address)) {
                if (type == NasType.webDav.name) {
                    TVToastUtils.showShortToast("请输入WebDAV地址")
                } else {
                    TVToastUtils.showShortToast("请输入IP地址")
                }
                return
            }
            val nasInfo = NasInfo()
            nasInfo.name = name ?: ""
            nasInfo.ip = address!!
            nasInfo.username = username ?: ""
            nasInfo.password = password ?: ""
            nasInfo.type = type

            val intent = Intent(mContext, NasFileBrowserActivity::class.java)
            // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK; an
            // Activity instead uses startActivityForResult with request code 0 so the result
            // returns to it.
            if (mContext !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val bundle: Bundle = Bundle()
            // NasInfo sits in a nested Bundle under "nasInfo", stored as the "bundle" extra, so
            // the receiver must read both keys.
            bundle.putSerializable("nasInfo", nasInfo)
            intent.putExtra("bundle", bundle)
            if (mContext is Activity) {
                mContext.startActivityForResult(intent, 0)
            } else {
                mContext.startActivity(intent)
            }
        }

    }


}
