/*
 * View contract a presenter drives: it toggles the refresh, loading and load-more indicators and
 * the empty state, and either replaces or appends message rows.
 */
package cn.dalroro.university.message.center

import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.module.base.mvp.MvpView

interface IView : MvpView {
	fun showRefreshing(refreshing: Boolean)
	fun showEmptyView()
	fun hideEmptyView()
	fun showMessages(messages: List<ListInfo>)
	fun showLoading(loading: Boolean)
	fun showLoadMore(loadMore: Boolean)
	fun appendMessages(messages: List<ListInfo>)
}
