/*
 * Formats and parses wall-clock times in the device's default locale and time zone, creating a new
 * SimpleDateFormat on every call, so no formatter is shared between calls or threads. The slot
 * builders return "label|epochMillis" strings whose labels use the yearless month-day-hour
 * pattern. formatVisitTime(String) turns a chosen label, or the fixed first label, into a full
 * "yyyy-MM-dd HH:mm:ss" string, and formatVisitTimeLabel turns that string back into a label. The
 * other helpers convert between Date, epoch millis and fixed patterns, and render a remaining
 * duration.
 */
package com.sysarel.zhongtian.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeHelper {
    /**
     * Labels built with this pattern carry no year, so parsing them needs the year supplied
     * separately, as formatVisitTime(String) does.
     */
    private const val VISIT_TIME_FORMAT = "MM月dd HH:mm"
    private const val WEB_VISIT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val WEB_TASK_TIME_FORMAT = "yyyy-MM-dd HH:mm"
    private const val WATERMARK_TIME_FORMAT = "yyyy.MM.dd HH:mm:ss"
    private const val DB_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val BIRTHDAY_TIME_FORMAT = "yyyy-MM-dd"
    private const val ONLY_TIME_FORMAT = "HH:mm:ss"
    private const val TASK_NUM_TIME_FORMAT = "HH:mm"

    @JvmStatic fun goodTimeByCurrentTime(): String {
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The hour buckets are 0-10, 11-12, 13-17 and 18-23.
        return if (hourOfDay < 11) {
            "上午"
        } else if (hourOfDay < 13) {
            "中午"
        } else if (hourOfDay < 18) {
            "下午"
        } else {
            "晚上"
        }
    }

    @JvmStatic fun formatWatermarkTime(): String {
        return SimpleDateFormat(WATERMARK_TIME_FORMAT, Locale.getDefault()).format(Date())
    }

    @JvmStatic fun formatDBCreateTime(): String {
        return SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).format(Date())
    }

    // Entries have the form "label|epochMillis", one per full hour over the coming days
    @JvmStatic fun createVisitTime(): List<String> {
        val visitTimes = mutableListOf<String>()
        // formatVisitTime(String) matches this exact label text, so the two literals must stay
        // identical.
        visitTimes.add("尽快上门|${System.currentTimeMillis()}")
        val dateFormat = SimpleDateFormat(VISIT_TIME_FORMAT, Locale.getDefault())
        for (i in 0..2) {
            val calendar = Calendar.getInstance()
            // Calendar is lenient by default, so adding days past the year's end rolls into the
            // next year instead of failing.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i)
            val hourOfDay = if (i == 0) {
                calendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            // Day 0 starts at the next full hour, and day 2 ends at the current hour, so there are
            // always 48 hourly slots. At 14:xx, for example, the slots are 15-23 today, 0-23
            // tomorrow and 0-14 the day after. At 23:xx, day 0 contributes nothing.
            for (j in hourOfDay until (if (i == 2) calendar.get(Calendar.HOUR_OF_DAY) + 1 else 24)) {
                calendar.set(Calendar.HOUR_OF_DAY, j)
                // Only the minute is cleared, so the epoch millis keep the current second and
                // millisecond.
                calendar.set(Calendar.MINUTE, 0)
                visitTimes.add("${dateFormat.format(calendar.time)}|${calendar.time.time}")
            }
        }
        return visitTimes
    }

    /**
     * Builds the same 48 hourly slots as createVisitTime, but without the fixed first entry.
     */
    @JvmStatic fun createHandleTime(): List<String> {
        val handleTime = mutableListOf<String>()
        val dateFormat = SimpleDateFormat(VISIT_TIME_FORMAT, Locale.getDefault())
        for (i in 0..2) {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i)
            val hourOfDay = if (i == 0) {
                calendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            for (j in hourOfDay until (if (i == 2) calendar.get(Calendar.HOUR_OF_DAY) + 1 else 24)) {
                calendar.set(Calendar.HOUR_OF_DAY, j)
                calendar.set(Calendar.MINUTE, 0)
                handleTime.add("${dateFormat.format(calendar.time)}|${calendar.time.time}")
            }
        }
        return handleTime
    }

    /**
     * Produces exactly the same list as createHandleTime.
     */
    @JvmStatic fun createHandleDate(): List<String> {
        val handleTime = mutableListOf<String>()
        val dateFormat = SimpleDateFormat(VISIT_TIME_FORMAT, Locale.getDefault())
        for (i in 0..2) {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i)
            val hourOfDay = if (i == 0) {
                calendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            for (j in hourOfDay until (if (i == 2) calendar.get(Calendar.HOUR_OF_DAY) + 1 else 24)) {
                calendar.set(Calendar.HOUR_OF_DAY, j)
                calendar.set(Calendar.MINUTE, 0)
                handleTime.add("${dateFormat.format(calendar.time)}|${calendar.time.time}")
            }
        }
        return handleTime
    }

    @Throws(ParseException::class)
    @JvmStatic fun formatVisitTime(visitTime: String): String {
        // The fixed first slot resolves to the moment of the call, not to the millis stored in its
        // entry.
        return if (visitTime == "尽快上门") {
            SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).format(Date())
        } else {
            // VISIT_TIME_FORMAT has no year, so the visit takes this year, or the next one for a
            // January slot offered in December (the slots span the coming 48 hours).
            val now = Calendar.getInstance()
            val visit = Calendar.getInstance()
            visit.time = SimpleDateFormat("yyyy $VISIT_TIME_FORMAT", Locale.getDefault()).parse("${now.get(Calendar.YEAR)} $visitTime")
            // If it is December and the label is "01月01 00:00", January is earlier than December,
            // so the year advances by one.
            if (visit.get(Calendar.MONTH) < now.get(Calendar.MONTH)) visit.add(Calendar.YEAR, 1)
            SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).format(visit.time)
        }
    }

    @JvmStatic fun formatVisitTime(visitTime: Long): String {
        // Seconds are always written as ":00", so the result matches the DB pattern with whole
        // minutes.
        return "${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(visitTime))}:00"
    }

    @Throws(ParseException::class)
    @JvmStatic fun formatVisitTimeLabel(visitTime: String?): String {
        // A string that does not match the DB pattern throws ParseException.
        return if (visitTime.isNullOrEmpty()) "" else SimpleDateFormat(VISIT_TIME_FORMAT, Locale.getDefault()).format(SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).parse(visitTime))
    }

    @JvmStatic fun formatVisitDate(visitTime: String?): String {
        return if (visitTime.isNullOrEmpty()) "" else SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).parse(visitTime))
    }

    @Throws(ParseException::class)
    @JvmStatic fun formatTaskNumTime(time: String?): String {
        // A null result from parse falls back to the current time instead of throwing.
        return if (time.isNullOrEmpty()) "" else SimpleDateFormat(TASK_NUM_TIME_FORMAT, Locale.getDefault()).format(SimpleDateFormat(WEB_TASK_TIME_FORMAT, Locale.getDefault()).parse(time) ?: Date())
    }

    @JvmStatic fun parseTime(time: String?): Long {
        return if (time.isNullOrEmpty()) {
            0L
        } else SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).parse(if (time.length == 10) "$time 23:59:59" else time)?.time ?: 0L
    }

    @JvmStatic fun formatInviteTime(date: Date): String {
        return SimpleDateFormat(WEB_VISIT_TIME_FORMAT, Locale.getDefault()).format(date)
    }

    @JvmStatic fun formatInviteTime2(date: Date): String {
        return SimpleDateFormat(WEB_TASK_TIME_FORMAT, Locale.getDefault()).format(date)
    }

    /**
     * Any seconds left over are dropped. With 90,000,000 ms, for example, this returns "25小时0分钟",
     * or "2天" when showDay is set.
     */
    @JvmStatic fun formatRemainTime(remainTime: Long, showDay: Boolean = false): String {
        val day = remainTime / (1000 * 60 * 60 * 24)
        // Milliseconds left after whole days are removed, so hour is always 0-23 here; dayRest
        // counts leftover millis, not hours.
        val dayRest = remainTime - (1000 * 60 * 60 * 24) * day
        val hour = dayRest / (1000 * 60 * 60)
        val minute = dayRest - hour * (1000 * 60 * 60)
        return if (showDay) {
            if (day > 0) {
                // With showDay set, any partial day rounds the count up, so exactly one day gives
                // "1天" and a little more gives "2天".
                if (remainTime % (1000 * 60 * 60 * 24) > 0) {
                    "${1 + day}天"
                } else {
                    "${day}天"
                }
            } else {
                "${24 * day + hour}小时${minute / (1000 * 60)}分钟"
            }
        } else {
            "${24 * day + hour}小时${minute / (1000 * 60)}分钟"
        }
    }

    @JvmStatic fun formatBirthday(date: Date): String {
        return SimpleDateFormat(BIRTHDAY_TIME_FORMAT, Locale.getDefault()).format(date)
    }

    @JvmStatic fun formatOnlyTime(date: Date): String {
        return SimpleDateFormat(ONLY_TIME_FORMAT, Locale.getDefault()).format(date)
    }

    @Throws(ParseException::class)
    @JvmStatic fun parseTimeStamp(date: String): Long {
        // A null parse result becomes a NullPointerException, so callers see an exception instead
        // of a zero timestamp.
        return SimpleDateFormat(WEB_VISIT_TIME_FORMAT, Locale.getDefault()).parse(date)?.time ?: throw NullPointerException()
    }
}
