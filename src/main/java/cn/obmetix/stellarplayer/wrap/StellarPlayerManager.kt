package cn.obmetix.stellarplayer.wrap

import com.android.lh.dlna.dmr.DLNARendererService
import java.util.LinkedHashMap

object StellarPlayerManager {
    /**
     * While null, EvlaRexWrap state changes are not reported to DLNA.
     */
    var dlnaRendererService: DLNARendererService? = null

    /**
     * 播放引擎池
     */
    var players: MutableMap<String, EvlaRexWrap> = LinkedHashMap()

    /**
     * 获取播放器
     */
    fun getPlayer(viewId: String?): EvlaRexWrap? {
        return players[viewId]
    }

    /**
     * 新增播放器
     */
    fun addPlayer(key: String, stellarPlayer: EvlaRexWrap) {
        // A player already stored under the key is replaced without being disposed.
        players[key] = stellarPlayer
    }

    /**
     * 移除播放器
     */
    fun removePlayer(viewId: String?) {
        players.remove(viewId)
    }
}
