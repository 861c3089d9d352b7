package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * Bottom sheet choosing the image source: the callback gets 0 for camera and 1 for album.
 */
class ImagePickerDialog : BaseDialog() {
    companion object {
        fun newInstance() = ImagePickerDialog()
    }

    @set:JvmName("assignCallback")
    var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_bottom_picker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).toBottomSheet()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindItems(this, "拍照", "从相册选择") { callback?.invoke(it) }
    }
}

/** Sits the dialog at the bottom with the sheet animation. */
internal fun Dialog.toBottomSheet(): Dialog = apply {
    window!!.apply {
        val attributes = attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.windowAnimations = R.style.BottomSheetStyle
        this.attributes = attributes
    }
}

/** Fills dialog_bottom_picker: each item reports its index then dismisses; cancel only dismisses. */
internal fun bindItems(dialog: BaseDialog, first: CharSequence, second: CharSequence, onItem: (Int) -> Unit) {
    val root = dialog.dialog ?: return
    listOf(R.id.tv_item0 to first, R.id.tv_item1 to second).forEachIndexed { index, (id, text) ->
        root.findViewById<TextView>(id)?.apply {
            this.text = text
            setOnClickListener {
                onItem(index)
                dialog.dismissDialog()
            }
        }
    }
    root.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { dialog.dismissDialog() }
}
