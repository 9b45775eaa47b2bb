/*
 * Singleton that creates one BTBusiness, registers itself as its alert listener in init, and hands
 * each alert, unchanged, to every added StellarBtListener in the order they were added.
 */
package cn.obmetix.stellarplayer.wrap

import com.dalroro.playenginesdk.BTBusiness

object StellarBTManager : BTBusiness.BTAlertListener {
    private val listeners = ArrayList<StellarBtListener>()
    fun addListener(stellarBtListener: StellarBtListener) {
        listeners.add(stellarBtListener)
    }

    fun removeListener(stellarBtListener: StellarBtListener) {
        listeners.remove(stellarBtListener)
    }

    override fun onAlert(type: Int, alert: BTBusiness.BTBaseAlert?) {
        for (listener in listeners) {
            listener.onAlert(type, alert)
        }
    }

    val btBusiness: BTBusiness = BTBusiness()

    init {
        btBusiness.setListener(this)
    }
}
