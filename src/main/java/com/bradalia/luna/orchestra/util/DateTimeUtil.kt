package com.bradalia.luna.orchestra.util

import android.content.Context
import android.text.format.DateFormat
import org.joda.time.DateTime

object DateTimeUtil {

    /** The time of day in the device's time zone and 12/24-hour setting, e.g. "7:40 PM". */
    @JvmStatic
    fun getLocalShortTime(context: Context, dateTime: DateTime): CharSequence =
        DateFormat.getTimeFormat(context).format(dateTime.toDate())
}
