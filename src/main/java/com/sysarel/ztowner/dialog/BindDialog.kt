/*
 * Dialog for binding a phone number that validates its inputs and passes them to lambdas supplied
 * by the caller, without sending any request itself. The code button passes only the number, and
 * the send button passes the number and the code. The countdown starts only when the caller calls
 * startCountDown, typically after its code request succeeds.
 */
package com.sysarel.ztowner.dialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.zhongtian.widget.CountDownTextView
import com.sysarel.ztowner.R

class BindDialog : BaseDialog() {

    private var edtTel: EditText? = null
    private var edtCode: EditText? = null
    private var tvCountDown: CountDownTextView? = null
    /**
     * Both callbacks are read when a button is clicked, so they can be set before the dialog is
     * shown.
     */
    private var verifyCodeCallback:((tel:String)->Unit)? = null

    private var bindCallback: ((tel:String,code:String)->Unit)? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bind_account
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        edtTel = findViewById(R.id.edt_tel)
        edtCode = findViewById(R.id.edt_code)
        tvCountDown = findViewById(R.id.tv_code)
        tvCountDown?.setOnClickListener {
            // Only emptiness is checked, so any non-empty text, including whitespace, is passed on
            // as the number.
            if(edtTel?.text.isNullOrEmpty()){
                Toast.makeText(requireActivity(), R.string.input_tel_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            verifyCodeCallback?.invoke(edtTel?.text.toString())
        }

        findViewById<View>(R.id.tv_send)?.setOnClickListener {

            if(edtTel?.text.isNullOrEmpty()){
                Toast.makeText(requireActivity(), R.string.input_tel_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The number is checked before the code, so when both are missing only the number
            // prompt is shown.
            if (edtCode?.text.isNullOrEmpty()){
                Toast.makeText(requireActivity(), R.string.input_verify_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            bindCallback?.invoke(edtTel?.text.toString(),edtCode?.text.toString())
        }
    }

    fun setVerifyCodeCallback(code:(tel:String)->Unit){
        this.verifyCodeCallback = code
    }

    fun setBindCallback(bind:(tel:String,code: String)->Unit){
        this.bindCallback = bind
    }

    /**
     * This does nothing until onActivityCreated has found the view, because tvCountDown is null
     * before then.
     */
    fun startCountDown(){
        tvCountDown?.startCountdown()
    }

    override fun onDestroy() {
        // The countdown is stopped before the base teardown so it does not keep running after the
        // dialog is gone.
        tvCountDown?.destroy()
        super.onDestroy()
    }

}
