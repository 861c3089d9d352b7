package com.sysarel.zhongtian.base.lazy

import android.os.Bundle
import android.view.View
import com.sysarel.zhongtian.base.BaseFragment

/**
 * initPrepare runs once the view exists; lazyLoad runs the first time that view is visible
 * (resumed, not hidden), so pages of a LazyPageAdapter or hidden tabs load on first show.
 */
abstract class LazyLoadFragment : BaseFragment() {
    private var loaded = false

    protected abstract fun initPrepare()

    protected abstract fun lazyLoad()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loaded = false
        initPrepare()
    }

    override fun onResume() {
        super.onResume()
        loadIfVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadIfVisible()
    }

    private fun loadIfVisible() {
        if (!loaded && isResumed && !isHidden) {
            loaded = true
            lazyLoad()
        }
    }
}
