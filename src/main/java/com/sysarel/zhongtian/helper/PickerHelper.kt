/*
 * Builds preconfigured date and time pickers for an Activity from two picker libraries and returns
 * them unshown. The OptionsPickerBuilder and TimePickerBuilder methods inflate a custom layout and
 * pass that view to the caller's callback. They attach the picker to the activity's content view
 * and apply the same text size, center color, spacing and hidden divider, differing only in
 * enabled wheels, labels and date range. The TimePicker.Builder methods instead style every wheel
 * through an interceptor. They return the library's dialog cast to DefaultPickerDialog with a bold
 * black title, or null when the cast fails. Selections come back only through the listener passed
 * in.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.sysarel.zhongtian.R
import java.util.Calendar
import java.util.Date
import org.jaaksi.pickerview.dialog.DefaultPickerDialog
import org.jaaksi.pickerview.picker.BasePicker
import org.jaaksi.pickerview.picker.TimePicker
import org.jaaksi.pickerview.widget.DefaultCenterDecoration
import org.jaaksi.pickerview.widget.PickerView

/**
 * 时间选择器
 */
object PickerHelper {

    /**
     * Builds a string options picker; no option lists are set here, and the chosen items are
     * reported to listener.
     */
    @JvmStatic
    fun buildVisitTimePicker(context: Activity, listener: OnOptionsSelectListener, callback: (it: View) -> Unit): OptionsPickerView<String> {
        // Attaching to android.R.id.content places the picker inside this activity's content area
        // rather than a separate window; the transparent divider and doubled line spacing are
        // shared by every builder-based picker in this object.
        return OptionsPickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_visit_time_options, object : CustomListener {
                // The library calls this with the inflated custom layout, and forwarding it lets
                // the caller find and wire views inside that layout.
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }


    /**
     * 年月日
     */
    @JvmStatic
    fun buildTimePicker(context: Activity, listener: OnTimeSelectListener, callback: (it: View) -> Unit): TimePickerView {
        // Calendar.set(year, month, day) leaves hour, minute and second as they were at
        // getInstance(), and its month argument is zero-based.
        val startDate = Calendar.getInstance()
        startDate.set(1970, 1, 1)

        val endDate = Calendar.getInstance()
        // The end of the range and the initial selection are both the current moment, so no future
        // date can be picked.
        endDate.time = Date()

        // Only the year, month and day wheels are enabled, since the six flags map to year, month,
        // day, hour, minute and second. The empty labels leave the numbers without unit suffixes.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(startDate, endDate)
            .setDate(endDate)
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }

    /**
     * 年月日
     */
    @JvmStatic
    fun buildDatePicker(context: Activity, listener: OnTimeSelectListener, callback: (it: View) -> Unit): TimePickerView {
        // Here the range starts at the current moment, which is also the initial selection, so
        // past dates are excluded; endDate keeps today's time of day after set().
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.set(2040, 1, 1)
        // The same three date wheels as buildTimePicker, but with 年/月/日 unit labels after the
        // numbers.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setLabel("年", "月", "日", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(startDate, endDate)
            .setDate(startDate)
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }

    /**
     * 年月日时分
     */
    @JvmStatic
    fun buildTimePicker2(context: Activity, listener: OnTimeSelectListener, callback: (it: View) -> Unit): TimePickerView {
        // The range runs from now to the fixed 2050 end, and hour and minute wheels are added to
        // the date wheels.
        val startDate = Calendar.getInstance()
        startDate.time = Date()

        val endDate = Calendar.getInstance()
        endDate.set(2050, 1, 1)
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(startDate, endDate)
            .setDate(startDate)
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }

    /**
     * 年月日时分秒
     */
    @JvmStatic
    fun buildTimePicker3(context: Activity, listener: OnTimeSelectListener, callback: (it: View) -> Unit): TimePickerView {
        // All six wheels are enabled, down to seconds, and the range and initial selection both
        // start at the current moment.
        val startDate = Calendar.getInstance()
        startDate.time = Date()

        val endDate = Calendar.getInstance()
        // The range ends on the same month and day one year after today.
        endDate.set(startDate[Calendar.YEAR] + 1, startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH])
        // For example, opened on 15 March 2024, the picker allows 15 March 2024 up to 15 March
        // 2025, starting on today.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .setRangDate(startDate, endDate)
            .setDate(startDate)
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }


    /**
     * 年月日时分
     */
    @JvmStatic
    fun buildTimePicker4(context: Activity, listener: OnTimeSelectListener, callback: (it: View) -> Unit): TimePickerView {
        // getInstance() already holds the current time, so the range and initial selection start
        // now.
        val startDate = Calendar.getInstance()

        val endDate = Calendar.getInstance()
        // Month 11 is December in Calendar, so the range ends on 31 December 2050 at the current
        // time of day.
        endDate.set(2050, 11, 31)
        // The same wheels as buildTimePicker2, with 年/月/日/时/分 labels shown after the numbers.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(it: View) {
                    callback.invoke(it)
                }
            })
            .setLabel("年", "月", "日", "时", "分", "")
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(startDate, endDate)
            .setDate(startDate)
            .setDecorView(context.window.decorView.findViewById(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.TRANSPARENT)
            .build()
    }


    /**
     * Builds a dialog picker from the second library whose range runs from the current moment to
     * the fixed 2050 end; unlike the start/end overloads, it sets no selected date.
     */
    @JvmStatic
    fun buildTimePicker5(
        context: Activity,
        listener: TimePicker.OnTimeSelectListener
    ): DefaultPickerDialog? {
        val startCalendar = Calendar.getInstance()
        startCalendar.time = Date()
        val endCalendar = Calendar.getInstance()
        endCalendar.set(2050, 1, 1)

        // A single decoration instance is reused by every wheel in the interceptor, so all wheels
        // share one center line color and the 0.5f width.
        val decoration = DefaultCenterDecoration(context).apply {
            setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            setLineWidth(0.5f)
        }

        val timePicker = TimePicker.Builder(context, 31, listener)
            .setRangDate(
                startCalendar.timeInMillis,
                endCalendar.timeInMillis
            ).setInterceptor(object :BasePicker.Interceptor{
                // The interceptor is applied to each wheel the picker creates; the safe calls skip
                // a null PickerView, and lp is left unchanged.
                override fun intercept(pickerView: PickerView<Any>?, lp: LinearLayout.LayoutParams?) {
                    pickerView?.setColor(
                        ContextCompat.getColor(context, R.color.colorBlack), ContextCompat.getColor(
                            context,
                            R.color.colorBlack60
                        )
                    )
                    pickerView?.setTextSize(16, 20)
                    pickerView?.setCenterDecoration(decoration)
                }
            })
            .create()

        // as? yields null when the dialog is of another type; the title styling is then skipped
        // and null is returned, so callers must check before showing it.
        val dialog = timePicker.dialog() as? DefaultPickerDialog
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.typeface = Typeface.DEFAULT_BOLD

        return dialog
    }

    /**
     * Builds a dialog picker limited to the caller's start and end millis. checkStart true
     * preselects start, and otherwise (the default) end. For example, start = yesterday, end = now
     * and checkStart omitted opens the picker on now.
     */
    @JvmStatic
    fun buildTimePicker(
        context: Activity,
        start: Long,
        end: Long,
        listener: TimePicker.OnTimeSelectListener,
        checkStart: Boolean = false
    ): DefaultPickerDialog? {

        val decoration = DefaultCenterDecoration(context).apply {
            setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            setLineWidth(0.5f)
        }

        val timePicker = TimePicker.Builder(context, 31, listener)
            .setInterceptor(object : BasePicker.Interceptor {
                override fun intercept(
                    pickerView: PickerView<Any>?, lp: LinearLayout.LayoutParams?
                ) {
                    pickerView?.setColor(
                        ContextCompat.getColor(context, R.color.colorBlack),
                        ContextCompat.getColor(context, R.color.colorBlack60)
                    )
                    pickerView?.setTextSize(16, 20)
                    pickerView?.setCenterDecoration(decoration)
                }
            })
            .setRangDate(
                start, end
            )
            .setSelectedDate(if (checkStart) start else end)
            .create()

        val dialog = timePicker.dialog() as? DefaultPickerDialog
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.typeface = Typeface.DEFAULT_BOLD

        return dialog
    }

    /**
     * Identical to buildTimePicker(context, start, end, listener, checkStart) except that the
     * builder's type argument is 30 instead of 31.
     */
    @JvmStatic
    fun buildTimePicker6(
        context: Activity,
        start: Long,
        end: Long,
        listener: TimePicker.OnTimeSelectListener,
        checkStart: Boolean = false
    ): DefaultPickerDialog? {

        val decoration = DefaultCenterDecoration(context).apply {
            setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            setLineWidth(0.5f)
        }

        val timePicker = TimePicker.Builder(context, 30, listener)
            .setInterceptor(object : BasePicker.Interceptor {
                override fun intercept(
                    pickerView: PickerView<Any>?, lp: LinearLayout.LayoutParams?
                ) {
                    pickerView?.setColor(
                        ContextCompat.getColor(context, R.color.colorBlack), ContextCompat.getColor(
                            context,
                            R.color.colorBlack60
                        )
                    )
                    pickerView?.setTextSize(16, 20)
                    pickerView?.setCenterDecoration(decoration)
                }
            })
            .setRangDate(
                start,
                end
            )
            .setSelectedDate(if (checkStart) start else end)
            .create()

        val dialog = timePicker.dialog() as? DefaultPickerDialog
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.typeface = Typeface.DEFAULT_BOLD

        return dialog
    }
}
