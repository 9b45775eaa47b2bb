/*
 * Shows the interaction-message categories. onCreate sets the layout, makes the status bar
 * translucent and pads the root by the status bar height so content starts below it. initView then
 * makes the title bar's back icon finish the screen and fills a RecyclerView with two fixed
 * entries through MessageCenterAdapter.
 */
package cn.dalroro.university.message.center

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalroro.tribe.view.TitleBar
import com.evmeto.lib.utils.DYStatusBarUtil
import com.evmeto.module.base.SoraActivity
import com.evmeto.tribe.module.usercenter.R

class MessageCenterActivity : SoraActivity() {

	/**
	 * Both toolbar hooks are overridden with empty bodies, so the layout's own TitleBar serves as
	 * the header.
	 */
	override fun setupToolbarLayout(layoutRes: Int) {
	}

	override fun initToolbarViews() {
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.message_center_activity)

		DYStatusBarUtil.setTranslucentStatus(window, true)
		// Padding is added only from KitKat up, the API level where a translucent status bar lets
		// content draw beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById<View>(R.id.root_layout)
					.setPadding(0, DYStatusBarUtil.getStatusBarHeight(context), 0, 0)
		}
		initView()
	}

	private fun initView() {
		val title: TitleBar = findViewById(R.id.message_center_title_bar)
		title.leftIconClick = View.OnClickListener { finish() }
		title.title = "互动消息"

		val recyclerView: RecyclerView = findViewById(R.id.message_center_recycler_view)
		val mockData = arrayListOf<MessageCenterItemInfo>(
				MessageCenterItemInfo(R.drawable.message_center_like,
						"收到的给力",
						8,
						MessageCenterItemInfoType.TYPE_LIKE),
				MessageCenterItemInfo(R.drawable.icon_default_avatar,
						"系统消息",
						20,
						MessageCenterItemInfoType.TYPE_SYSTEM)
		)
		recyclerView.adapter = MessageCenterAdapter(context, mockData)
		recyclerView.layoutManager = LinearLayoutManager(context)
	}
}
