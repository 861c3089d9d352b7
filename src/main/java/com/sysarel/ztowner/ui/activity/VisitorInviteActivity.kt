/*
 * Runs the screen where an owner invites a visitor to a house, reading the house and an optional
 * existing visitor record from the intent. With no record, or one whose state is "2" or "3", it
 * prepares a new invite: it puts the house id and a default time 30 minutes ahead into params and
 * sets up the visitor-count stepper. Otherwise it shows the record's fields read-only. Both
 * time-picker callbacks accept only times at least 30 minutes ahead before updating the date label
 * and params. Tapping invite copies the form into params and calls the view model, and
 * addVisitorModel then opens VisitorCodeActivity or shows the error.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.entity.VisitorEntity
import com.sysarel.ztowner.ui.viewmodel.VisitorViewModel

import java.util.Date
import java.util.HashMap

import org.jaaksi.pickerview.dialog.DefaultPickerDialog
import org.jaaksi.pickerview.picker.TimePicker
import org.jetbrains.anko.startActivity

class VisitorInviteActivity : BaseActivity() {

    /**
     * Null when the intent has no "house" extra; the views and params below then fall back through
     * safe calls.
     */
    private val house: HouseEntity? by lazy {
        this.intent.getParcelableExtra<HouseEntity>("house")
    }
    /**
     * Request body shared by onCreate, the picker callbacks and the invite click; the edit branch
     * never sets housesId or inviteTime here.
     */
    private val params = HashMap<String, String>()
    private val viewModel: VisitorViewModel by lazy {
        ViewModelProviders.of(this).get(VisitorViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_visitor_invite


    var timePicker: TimePickerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_house_title).text = house?.propertyName
        // Each null part of a null house renders as the text "null" in this template.
        findViewById<TextView>(R.id.tv_house_content).text = "${house?.buildingName}${house?.unitName}${house?.code}"

        val data = intent.getParcelableExtra<VisitorEntity>("data")
        // A missing record or state "2"/"3" gets an editable new invite; any other state shows the
        // stored invite read-only.
        if (data == null || data.state == "2" || data.state == "3") {
            params["housesId"] = house?.housesId ?: ""
            // default invite time is 30 minutes from now
            params["inviteTime"] = TimeHelper.formatInviteTime2(Date(System.currentTimeMillis() + 1800000)) + ":00"

            // The label omits the ":00" seconds suffix that the params value carries.
            findViewById<TextView>(R.id.tv_date).text = TimeHelper.formatInviteTime2(Date(System.currentTimeMillis() + 1800000))

            findViewById<TextView>(R.id.tv_value).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return
                    // Minus is enabled only above 1 and plus only below 100, so a value starting
                    // in 1..100 stays there, e.g. 2 -> minus -> 1 disables minus.
                    val value = Integer.parseInt(s.toString())
                    findViewById<TextView>(R.id.tv_minus).isEnabled = value > 1
                    findViewById<TextView>(R.id.tv_plus).isEnabled = value < 100
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            // Setting the text fires the watcher above, which recomputes both buttons' enabled
            // states.
            findViewById<TextView>(R.id.tv_minus).setOnClickListener {
                findViewById<TextView>(R.id.tv_value).text = (Integer.parseInt(findViewById<TextView>(R.id.tv_value).text.toString()) - 1).toString()
            }
            findViewById<TextView>(R.id.tv_plus).setOnClickListener {
                findViewById<TextView>(R.id.tv_value).text = (Integer.parseInt(findViewById<TextView>(R.id.tv_value).text.toString()) + 1).toString()
            }
        } else {

            // Read-only view of an existing invite: the name and invite-code views are disabled
            // and the stored values are shown.
            findViewById<TextView>(R.id.tv_invite_code).isEnabled = false
            findViewById<EditText>(R.id.edt_name).setText(data.visitorsName)
            findViewById<EditText>(R.id.edt_name).isEnabled = false
            findViewById<TextView>(R.id.tv_value).text = data.num.toString()
            findViewById<TextView>(R.id.tv_date).text = data.inviteTime

            // Sex 1 checks boy and any other value checks girl, matching the "1"/"2" mapping used
            // when sending.
            if (data.sex == 1) {
                findViewById<RadioButton>(R.id.rb_boy).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.rb_girl).isChecked = true
            }
        }


        // Rejects times less than 30 minutes (1800000 ms) ahead of the moment of selection, e.g.
        // at 10:00 a choice of 10:20 only shows a toast and keeps the earlier time.
        timePicker = PickerHelper.buildTimePicker4(this, OnTimeSelectListener { date, v ->
            if (date.time >= System.currentTimeMillis() + 1800000) {
                findViewById<TextView>(R.id.tv_date).text = TimeHelper.formatInviteTime2(date)
                params["inviteTime"] = TimeHelper.formatInviteTime2(date) + ":00"
            } else {
                Toast.makeText(this, "邀请时间需要选择30分钟以后的时间", Toast.LENGTH_SHORT).show()
            }
        }) {
            it.findViewById<TextView>(io.rong.imkit.R.id.tv_title).text = "选择邀请时间"
            // The layout's own confirm button hands the chosen date to the listener through
            // returnData and then closes the dialog.
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }

        }

        // This dialog is the one opened from tv_date. Its listener makes the same 30-minute check
        // before it writes the label and inviteTime.
        picker = PickerHelper.buildTimePicker5(this, object : TimePicker.OnTimeSelectListener {
            override fun onTimeSelect(pickerView: TimePicker?, date: Date) {
                if (date.time >= System.currentTimeMillis() + 1800000) {
                    findViewById<TextView>(R.id.tv_date).text = TimeHelper.formatInviteTime2(date)
                    params["inviteTime"] = TimeHelper.formatInviteTime2(date) + ":00"
                } else {
                    Toast.makeText(this@VisitorInviteActivity, "邀请时间需要选择30分钟以后的时间", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Safe call, so nothing happens if the dialog or its title view is null.
        picker?.titleView?.text = "选择邀请时间"

        // Called with each add-visitor result; dismissLoading undoes the showLoading from the
        // invite click.
        viewModel.addVisitorModel.observe(this, Observer {

            dismissLoading()

            if (it.status == Constants.RESPONSE_OK) {
                // The name is read from the field when the response arrives, not when the request
                // was sent.
                startActivity<VisitorCodeActivity>("id" to it.data
                        , "house" to house, "name" to findViewById<EditText>(R.id.edt_name).text.toString())
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }

        })

    }

    private var picker: DefaultPickerDialog? = null

    fun onVisitorInviteViewClick(view: View) {
        when (view.id) {
            R.id.tv_visitors -> {
                startActivity<VisitorsActivity>("house" to house)
            }
            R.id.tv_invite -> {

                // The only check before sending is a non-empty name; the count and time go in as
                // they currently stand.
                if (findViewById<EditText>(R.id.edt_name).text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入访客姓名", Toast.LENGTH_SHORT).show()
                } else {
                    showLoading()
                    // Copied as the stepper's text, so it carries whatever value the stepper
                    // shows.
                    params["num"] = findViewById<TextView>(R.id.tv_value).text.toString()
                    params["sex"] = if (findViewById<RadioButton>(R.id.rb_boy).isChecked) "1" else "2"
                    params["visitorsName"] = findViewById<EditText>(R.id.edt_name).text.toString()
                    viewModel.addVisitor(params)
                }
            }
            R.id.tv_date -> {
                picker?.show()
            }

        }
    }
}
