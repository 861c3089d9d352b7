/*
 * Popup that lists CategoryBean items and reports the tapped category's id and name to an optional
 * callback before dismissing itself. It inflates the same layout as the city picker, but both its
 * width and height wrap their content. As a result, the popup grows with the number of categories.
 * The callback is read at click time, so it can be set after construction.
 */
package com.sysarel.ztowner.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.FilterItemAdapter
import com.sysarel.ztowner.entity.CategoryBean

class FilterMenu(context: Context, val items: ArrayList<CategoryBean>) : PopupWindow(context) {

    private var mAdapter = FilterItemAdapter()
    private var callback: OnChooseCallback? = null

    public fun setCallback(callback: OnChooseCallback){
        this.callback = callback
    }

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.layout_shop_filter, null)

        setContentView(view)

        width = ViewGroup.LayoutParams.WRAP_CONTENT

        // Unlike the city popup, this has no fixed height, so every category row is laid out at
        // full size.
        height = ViewGroup.LayoutParams.WRAP_CONTENT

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
                (adapter.data[position] as CategoryBean).id,
                (adapter.data[position] as CategoryBean).name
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
