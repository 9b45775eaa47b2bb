/*
 * Turns millisecond values into clock strings. Hours appear only when non-zero, while minutes and
 * seconds always take two digits, and formatTimeWithMillis adds a three-digit millisecond field.
 * toInt drops any fraction of a second.
 */
package com.dranorex.module.player.utils

/**
 * Description: 视频时间格式转化类
 */
class TimeFormatUtil{


    companion object {

        /**
         * 将毫秒转化为标准时间格式
         */
        fun formatTime(time: Double?): String {
            // Null reads as zero minutes and zero seconds.
            if (time == null) {
                return "00:00"
            }
            // For 3725000 ms the total is 3725 s, giving second 5, minute 2 and hour 1, so the
            // result is "01:02:05". Hours above 9 print unpadded, so 43200000 ms gives "12:00:00".
            val second = (time / 1000).toInt() % 60
            val minute = (time / 1000).toInt() / 60 % 60
            val hour = (time / 1000).toInt() / 3600
            var formatTime = ""

            if(hour > 9){
                formatTime += "$hour:"
            }else if(hour > 0){
                formatTime += "0$hour:"
            }
            if(minute > 9){
                formatTime += "$minute:"
            }else if(minute > 0){
                formatTime += "0$minute:"
            }else {
                formatTime += "00:"
            }
            if(second > 9){
                formatTime += "$second"
            }else if(second > 0){
                formatTime += "0$second"
            }
            else {
                formatTime += "00"
            }
            return formatTime
        }

        /**
         * A media duration in milliseconds, in formatTime's layout: 65000 ms gives "01:05".
         */
        fun formatDuration(time: Double): String {
            return formatTime(time)
        }

        fun formatTimeWithMillis(time: Double?): String {
            if (time == null) {
                return "00:00"
            }
            // The milliseconds are the remainder taken before truncation: 65042 ms gives milli 42,
            // second 5 and minute 1, so the result is "01:05:042".
            val milli=(time % 1000).toInt()
            val second = (time / 1000).toInt() % 60
            val minute = (time / 1000).toInt() / 60 % 60
            val hour = (time / 1000).toInt() / 3600
            var formatTime = ""

            if(hour > 9){
                formatTime += "$hour:"
            }else if(hour > 0){
                formatTime += "0$hour:"
            }
            if(minute > 9){
                formatTime += "$minute:"
            }else if(minute > 0){
                formatTime += "0$minute:"
            }else {
                formatTime += "00:"
            }
            if(second > 9){
                formatTime += "$second:"
            }else if(second > 0){
                formatTime += "0$second:"
            }else {
                formatTime += "00:"
            }
            // Pads the millisecond field to three digits, so 7 becomes "007" and 0 becomes "000".
            if(milli>99){
                formatTime+=milli
            }else if(milli>9) {
                formatTime+="0"+milli
            }else if(milli>0) {
                formatTime+="00"+milli
            }else {
                formatTime+="000"
            }
            return formatTime
        }
    }
}
