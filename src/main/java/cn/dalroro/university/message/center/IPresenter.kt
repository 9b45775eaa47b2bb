/*
 * Presenter contract paired with IView, offering refresh and load calls.
 */
package cn.dalroro.university.message.center

import com.evmeto.module.base.mvp.MvpPresenter

interface IPresenter : MvpPresenter<IView> {
	fun refreshData()
	fun loadData()
}
