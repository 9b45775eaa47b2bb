package cn.dalroro.university.lib.launch.utils

import java.util.LinkedList

/**
 * Layers shown at launch (dialogs and the like) take turns: enqueue shows a layer at once when
 * none is showing, otherwise after the ones before it; a layer calls next when it is done.
 */
object LaunchLayerManager {
    private val layers = LinkedList<Runnable>()
    private var showing = false

    @Synchronized
    fun enqueue(layer: Runnable) {
        layers.add(layer)
        if (!showing) {
            next()
        }
    }

    /**
     * The current layer is done: shows the next one, if any.
     */
    fun next() {
        val layer: Runnable
        synchronized(this) {
            layer = layers.poll() ?: run {
                showing = false
                return
            }
            showing = true
        }
        layer.run()
    }
}
