/*
 * Renders a collapsible contact list: each Contact row shows its name, an online/total count and a
 * nested RecyclerView of its friends. Whether a row is open is kept in the item's isSelect flag,
 * so a recycled row is redrawn in the right state. A tap on the title switches that flag and the
 * visible state together. Friend taps go from each inner ContactFriendAdapter to the one listener
 * set through setContactClick.
 */
package com.sysarel.zhongtian.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.SimpleViewHolder

class ContactAdapter : BaseQuickAdapter<Contact, SimpleViewHolder>(R.layout.layout_contact_item) {


    /**
     * Stays null until setContactClick is called, so friend taps before that do nothing.
     */
    private var mContactClick: ContactClickListener? = null

    override fun convert(helper: SimpleViewHolder?, item: Contact?) {
        helper?.setText(R.id.tv_title, item?.name)
        val indicator = helper?.getView<View>(R.id.iv_indicator)
        // With online 3 and number 10 the label reads 3/10.
        helper?.setText(R.id.tv_count,
            String.format("%d/%d", item?.online, item?.number))

        val view = helper?.getView<RecyclerView>(R.id.rv_child)
        if (view != null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        // A new inner adapter and layout manager are built on every bind, because the row may be
        // recycled from another group.
        val contactFriendAdapter = ContactFriendAdapter(item?.list)
        view?.adapter = contactFriendAdapter
        if (item?.isSelect == true) {
            view?.visibility = View.VISIBLE
            indicator?.rotation = 90F
        } else {
            view?.visibility = View.GONE
            indicator?.rotation = 0F
        }
        val titleLayout = helper?.getView<LinearLayout>(R.id.title_layout)
        titleLayout?.setOnClickListener {
            // Switches on the current visibility and writes the result back to isSelect, so
            // rebinding keeps the state. A null view falls to the else branch.
            if (view!=null&&view.visibility == View.VISIBLE) {
                item?.isSelect = false
                view.visibility = View.GONE
                indicator?.rotation = 0F
            } else {
                item?.isSelect = true
                view?.visibility = View.VISIBLE
                indicator?.rotation = 90F
            }
        }
        // position indexes item.list, the same list given to the inner adapter, so the two line
        // up.
        contactFriendAdapter.setOnItemClickListener { adapter, view, position ->
            val friend = item?.list?.get(position)
            mContactClick?.onFriendClick(friend)
        }
    }


    /**
     * Each call replaces the earlier listener. It is read at tap time, so rows already bound use
     * the new one.
     */
    fun setContactClick(friendClick: ((friend: Contact.Friend?) -> Unit)) {
        mContactClick = object : ContactClickListener {
            override fun onFriendClick(friend: Contact.Friend?) {
                friendClick.invoke(friend)
            }
        }
    }

    interface ContactClickListener {
        fun onFriendClick(friend: Contact.Friend?)
    }
}
