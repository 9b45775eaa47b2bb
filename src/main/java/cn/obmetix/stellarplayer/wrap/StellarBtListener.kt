/*
 * Receives BT alerts from StellarBTManager, with type and alert passed unchanged.
 */
package cn.obmetix.stellarplayer.wrap

import com.dalroro.playenginesdk.BTBusiness

interface StellarBtListener {
    fun onAlert(type: Int, alert: BTBusiness.BTBaseAlert?)
}
