/*
 * Popup that lists CityBean items in a scrolling list of fixed height. It reports the tapped
 * city's id and name to an optional callback and then closes itself. The list is loaded once at
 * construction. The callback can be set afterwards, because the click listener reads it only when
 * a row is tapped.
 */
package com.sysarel.ztowner.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.CityItemAdapter
import com.sysarel.ztowner.entity.CityBean
import org.jetbrains.anko.dip

class CityPopupWindow(context: Context, val items: ArrayList<CityBean>) :
    PopupWindow(context) {

    private var mAdapter = CityItemAdapter()
    private var callback: OnChooseCallback? = null

    public fun setCallback(callback: OnChooseCallback){
        this.callback = callback
    }

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.layout_shop_filter, null)

        setContentView(view)

        width = ViewGroup.LayoutParams.WRAP_CONTENT

        // The height is fixed at 200dp, so a long city list scrolls inside the popup instead of
        // making it taller.
        height = context.dip(200)

        view?.apply {

            findViewById<RecyclerView>(R.id.rv_item).apply {

                layoutManager = LinearLayoutManager(context)

                mAdapter.setNewData(items)

                adapter = mAdapter

            }

        }

        //listen item click
        mAdapter.setOnItemClickListener { adapter, _, position ->

            callback?.onChoose(
                (adapter.data[position] as CityBean).id,
                (adapter.data[position] as CityBean).name
            )

            // Dismissal comes after the callback, so the callback runs while the popup is still
            // showing.
            dismiss()

        }

        // With a background set, outside touch and focus let a tap outside the popup or the back
        // key dismiss it.
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        // 设置外部可点击
        isOutsideTouchable = true
        // 设置弹窗能够获得焦点
        isFocusable = true

    }

    interface OnChooseCallback {

        fun onChoose(id: String, name: String)

    }

}
