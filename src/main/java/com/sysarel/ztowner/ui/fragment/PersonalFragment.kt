/*
 * Shows the owner's personal page: it binds the stored user profile, sends each tap to an activity
 * or to an AccountViewModel request, and updates the page from three LiveData results. Sign-in
 * results trigger a points query, and that query's result rewrites the stored "user" JSON before
 * the points, activity and sign-in views are redrawn. An owner-status query backs the tv_fuck_pool
 * entry when MainActivity has no house, and its result picks which alert to show. Results from the
 * preference and profile screens either log the user out or rebind the profile header.
 */
package com.sysarel.ztowner.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.extension.remove
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.SignSuccessDialog
import com.sysarel.ztowner.entity.OwnerStatusEntity
import com.sysarel.ztowner.entity.UserEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.activity.ActivityRecordActivity
import com.sysarel.ztowner.ui.activity.FuckPoolActivity
import com.sysarel.ztowner.ui.activity.HouseInfoActivity
import com.sysarel.ztowner.ui.activity.IntegralDetailsActivity
import com.sysarel.ztowner.ui.activity.InviteCodeActivity
import com.sysarel.ztowner.ui.activity.LoginActivity
import com.sysarel.ztowner.ui.activity.MainActivity
import com.sysarel.ztowner.ui.activity.MyHouseActivity
import com.sysarel.ztowner.ui.activity.PreferenceActivity
import com.sysarel.ztowner.ui.activity.ProfileActivity
import com.sysarel.ztowner.ui.shop.OrderActivity
import com.sysarel.ztowner.ui.viewmodel.AccountViewModel
import kotlinx.android.synthetic.main.fragment_personal.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class PersonalFragment : BaseFragment() {
	
	/**
	 * Scoped to the host activity, so other fragments of the same activity get the same
	 * AccountViewModel and its LiveData; this is only valid once the fragment is attached.
	 */
	private val accountViewModel by lazy {
		ViewModelProviders.of(activity!!).get(AccountViewModel::class.java)
	}
	
	private val requestPreferenceCode = 1
	
	private val requestProfileCode = 2
	
	/**
	 * Latest owner status from ownerStatusModel; showAlert reads it, and it stays null until a
	 * successful query.
	 */
	private var ownerStatus: OwnerStatusEntity? = null
	
	override fun getLayoutResId() = R.layout.fragment_personal
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		tv_house.setOnClickListener { requireActivity().startActivity<MyHouseActivity>() }
		tv_invite.setOnClickListener { requireActivity().startActivity<InviteCodeActivity>() }
		// The nickname and the avatar both open ProfileActivity for a result, so onActivityResult
		// can rebind the header once editing is done.
		tv_nick.setOnClickListener { startActivityForResult(requireActivity().intentFor<ProfileActivity>(), requestProfileCode) }
		iv_avatar.setOnClickListener { startActivityForResult(requireActivity().intentFor<ProfileActivity>(), requestProfileCode) }
		tv_integral.setOnClickListener { requireActivity().startActivity<IntegralDetailsActivity>("score" to activity?.getOwnerUser()?.integral) }
		tv_activities.setOnClickListener { requireActivity().startActivity<ActivityRecordActivity>() }
		tv_preference.setOnClickListener { startActivityForResult(requireActivity().intentFor<PreferenceActivity>(), requestPreferenceCode) }
		// The loading indicator shown here is dismissed in the signInModel observer, whether the
		// sign-in succeeds or fails.
		tv_signin.setOnClickListener {
			showLoading()
			accountViewModel.signIn()
		}
		tv_level.setOnClickListener { Toast.makeText(requireActivity(), "暂未开放", Toast.LENGTH_SHORT).show() }
		tv_proud.setOnClickListener {
			Toast.makeText(requireActivity(), "暂未开放", Toast.LENGTH_SHORT).show()
		}
		tv_fuck_pool.setOnClickListener {
			val main = activity as MainActivity
			// With a house already on MainActivity, the pool screen opens directly; otherwise the
			// owner status is fetched and the result goes to showAlert, which never opens the pool
			// screen itself.
			if (main.house == null) {
				showLoading()
				accountViewModel.queryOwnerStatus()
			} else {
				requireActivity().startActivity<FuckPoolActivity>("house" to main.house)
			}
		}
		tv_order.setOnClickListener { requireActivity().startActivity<OrderActivity>() }
		// The numeric "state" extra chooses which order list OrderActivity shows; tv_order passes
		// none.
		tv_un_pay.setOnClickListener { requireActivity().startActivity<OrderActivity>("state" to 1) }
		tv_going.setOnClickListener { requireActivity().startActivity<OrderActivity>("state" to 2) }
		tv_evaluate.setOnClickListener { requireActivity().startActivity<OrderActivity>("state" to 4) }
		tv_after.setOnClickListener { requireActivity().startActivity<OrderActivity>("state" to 5) }
		
		// Draws the profile header from the locally stored user at once, before any network result
		// comes in.
		bindUserData(context?.getOwnerUser())
		accountViewModel.signInModel.observe(this, Observer {
			dismissLoading()
			// On a failed status the toast is shown and the observer returns, so no dialog appears
			// and no points refresh is requested.
			if (it.status != Constants.RESPONSE_OK) return@Observer Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
			SignSuccessDialog.newInstance("签到成功，积分+10", "我知道了").showDialog(childFragmentManager, "sucDialog")
			accountViewModel.queryIntegral()
		})
		accountViewModel.ownerStatusModel.observe(this, Observer {
			dismissLoading()
			// A status that is OK but has null data counts as a failure, so ownerStatus is only
			// ever replaced by non-null data.
			if (it.status != Constants.RESPONSE_OK || it.data == null) return@Observer Toast.makeText(requireActivity(), it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
			ownerStatus = it.data
			showAlert()
		})
		// Copies only the keys found in the returned JSON onto the stored user, saves it back
		// under "user" and redraws; a missing key keeps the old value.
		accountViewModel.queryIntegralModel.observe(this, Observer {
			if (it.status == Constants.RESPONSE_OK) {
				it.data?.let { json ->
					val user = activity?.getOwnerUser()
					if (json.has("integral") && user != null) user.integral = json["integral"].asString
					if (json.has("activity") && user != null) user.activity = json["activity"].asString
					if (json.has("signIn") && user != null) user.signIn = json["signIn"].asInt
					if (json.has("share") && user != null) user.shareCount = json["share"].asInt
					// When no user is stored this still writes Gson's JSON for null.
					activity?.putString("user", Gson().toJson(user))
					setIntegralView()
				}
			}
		})
		// Draws from cached values first, then asks the server for fresh ones, which come back
		// through queryIntegralModel.
		setIntegralView()
		accountViewModel.queryIntegral()
	}
	
	private fun setIntegralView() {
		val user = activity?.getOwnerUser()
		val integralSp = SpannableString(getString(R.string.integral_format, user?.integral))
		// Greys the last two characters of the formatted text; this depends on the format string
		// ending in a two-character suffix after the value.
		integralSp.setSpan(ForegroundColorSpan(Color.parseColor("#66000000")), integralSp.length - 2, integralSp.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		tv_integral.text = integralSp
		
		val activitySp = SpannableString(getString(R.string.activity_format, user?.activity))
		activitySp.setSpan(ForegroundColorSpan(Color.parseColor("#66000000")), activitySp.length - 2, activitySp.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		tv_activities.text = activitySp
		
		// Only signIn == 1 disables the button; a null user or any other value leaves it enabled.
		if (user != null && user.signIn == 1) {
			tv_signin.text = "已签到"
			tv_signin.isEnabled = false
		} else {
			tv_signin.text = "签到"
			tv_signin.isEnabled = true
		}
	}
	
	/**
	 * A status with audited 0 and underReview 0 offers the certification prompt; underReview 1
	 * shows the review dialog whatever the audited value is; any other case only shows a toast.
	 */
	private fun showAlert() {
		// audited 为 0：尚未通过业主认证
		// underReview 为 1：认证审核中
		if (ownerStatus?.audited == 0) {
			if (ownerStatus?.underReview == 1) {
				//审核中
				showCheckingAlert(ownerStatus?.housesId)
			} else {
				val dialog = AlertDialog.newInstance("温馨提示", "您选择的服务需要业主认证", "再想想", "去认证")
				// Callback value 1 is the confirm button, which opens MyHouseActivity; any other
				// value just closes the dialog.
				dialog.setCallback {
					if (it == 1) {
						dialog.requireActivity().startActivity<MyHouseActivity>()
					}
				}
				dialog.showDialog(childFragmentManager)
			}
		} else {
			if (ownerStatus?.underReview == 1) {
				//审核中
				showCheckingAlert(ownerStatus?.housesId)
			} else {
				Toast.makeText(requireActivity(), "请切换房屋", Toast.LENGTH_SHORT).show()
			}
		}
	}
	
	/**
	 * Confirming opens HouseInfoActivity for the house under review, with "isCheck" set to false.
	 */
	private fun showCheckingAlert(houseId: String?) {
		val dialog = AlertDialog.newInstance("温馨提示", "您的业主认证正在审核中，请耐心等待", "取消", "查看")
		dialog.setCallback {
			if (it == 1) {
				dialog.requireActivity().startActivity<HouseInfoActivity>("houseId" to houseId, "isCheck" to false)
			}
		}
		dialog.showDialog(childFragmentManager)
	}
	
	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		// Each time the fragment is shown again, for example after a tab switch, the points are
		// fetched again.
		if (!hidden) {
			accountViewModel.queryIntegral()
		}
	}
	
	private fun bindUserData(user: UserEntity?) {
		GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)
		tv_nick.text = user?.name
		tv_slogan.text = user?.signature
	}
	
	/**
	 * A preference result of RESULT_OK logs the user out: the token and user are cleared, the push
	 * alias is deleted, then LoginActivity starts and the host activity finishes.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == requestPreferenceCode) {
			if (resultCode == Activity.RESULT_OK) {
				activity?.remove("token")
				activity?.remove("user")
				JPushHelper.deleteAlias(context!!)
				requireActivity().startActivity<LoginActivity>()
				activity?.finish()
			}
		} else if (requestCode == requestProfileCode) {
			if (resultCode == Activity.RESULT_OK) {
				bindUserData(context?.getOwnerUser())
			}
		}
	}
	
}
