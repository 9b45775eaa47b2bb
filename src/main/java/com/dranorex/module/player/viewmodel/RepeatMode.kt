package com.dranorex.module.player.viewmodel

/**
 * How the play list goes on after a media ends: the whole list round, the same media again, or a
 * random other media.
 */
enum class RepeatMode {
    ALL,
    ONE,
    RANDOM
}
