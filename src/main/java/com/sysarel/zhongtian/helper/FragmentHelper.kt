/*
 * Static helpers that build and commit fragment transactions on a given FragmentManager, and look
 * up fragments it holds. Most methods tag each added fragment with its class's full name, so
 * findStackFragment can later find it by that name; replaceFragment tags with the simple name
 * instead. The three transaction methods that take a nullable manager do nothing when it is null
 * and commit allowing state loss. The methods that take a non-null manager use plain commit, which
 * throws if the manager's state has already been saved.
 */
package com.sysarel.zhongtian.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentHelper {
    @JvmStatic
    fun <T : Fragment> loadMultipleRootTransaction(
        fragmentManager: FragmentManager?, containerId: Int, showPosition: Int, vararg tos: T
    ) {
        if (fragmentManager == null) {
            return
        }
        val ft = fragmentManager.beginTransaction()
        // Adds every fragment in one transaction and hides all but the one at showPosition. For
        // example, with three fragments and showPosition 1, the first and third are hidden. A
        // position outside 0..size-1 leaves them all hidden.
        tos.forEachIndexed { index, to ->
            val toName = to.javaClass.name
            ft.add(containerId, to, toName)
            if (index != showPosition) {
                ft.hide(to)
            }
        }
        ft.commitAllowingStateLoss()
    }

    @JvmStatic
    fun <T : Fragment> loadRootTransaction(fragmentManager: FragmentManager?, containerId: Int, to: T) {
        if (fragmentManager == null) {
            return
        }
        val ft = fragmentManager.beginTransaction()
        val toName = to.javaClass.name
        ft.replace(containerId, to, toName)
        ft.commitAllowingStateLoss()
    }

    @JvmStatic
    fun <T : Fragment> showHideFragment(
        fragmentManager: FragmentManager?, containerId: Int, showFragment: T, hideFragment: T?
    ) {
        if (fragmentManager == null) {
            return
        }
        // Showing and hiding the same fragment would cancel out, so no transaction is started.
        if (showFragment == hideFragment) {
            return
        }
        val ft = fragmentManager.beginTransaction()
        // A fragment already held by this manager is only shown; a new one is first added under
        // its class-name tag.
        if (fragmentManager.fragments.contains(showFragment)) {
            ft.show(showFragment)
        } else {
            ft.add(containerId, showFragment, showFragment.javaClass.name).show(showFragment)
        }
        if (hideFragment == null) {
            // With no fragment named to hide, every other fragment the manager holds is hidden,
            // leaving only showFragment visible.
            fragmentManager.fragments.filter { it != null && it != showFragment }.map { ft.hide(it) }
        } else {
            ft.hide(hideFragment)
        }
        ft.commitAllowingStateLoss()
    }

    @JvmStatic
    fun <T : Fragment> findStackFragment(
        className: String?, fragmentManager: FragmentManager?
    ): T? {
        var fragment: Fragment? = null
        if (className == null) {  //如果传入的name为空，则获取fragmentManager栈中最后一个fragment
            val fragmentList = fragmentManager?.fragments
            if (!fragmentList.isNullOrEmpty()) {
                // Walks back from the end, so the most recently added non-null fragment is taken;
                // a null manager or an empty list leaves the result null.
                var i = fragmentList.size - 1
                while (i >= 0) {
                    val brotherFragment = fragmentList[i]
                    if (brotherFragment != null) {
                        fragment = brotherFragment
                        break
                    }
                    i--
                }
            }
        } else {
            // The tag must match the full class name used by the add and load methods; it does not
            // match the simple-name tag that replaceFragment sets.
            fragment = fragmentManager?.findFragmentByTag(className) //如果传入的name不为空，则获取对应名字的fragment
        }
        return if (fragment is Fragment) fragment as T else null
    }

    @JvmStatic
    fun <T : Fragment> replaceFragment(
        fragmentManager: FragmentManager, containerId: Int, replaceFragment: T
    ) {
        fragmentManager.beginTransaction().replace(containerId, replaceFragment, replaceFragment.javaClass.simpleName)
            .commit()
    }

    @JvmStatic
    fun <T : Fragment> addFragment(
        fragmentManager: FragmentManager, containerId: Int, toFragment: T
    ) {
        fragmentManager.beginTransaction().add(containerId, toFragment, toFragment.javaClass.name).commit()
    }

    @JvmStatic
    fun <T : Fragment> addAndStackFragment(
        fragmentManager: FragmentManager, containerId: Int, toFragment: T
    ) {
        // The add is also recorded on the back stack under the class name, so backStackCount grows
        // by one and popBackStack reverses this add.
        fragmentManager.beginTransaction().add(containerId, toFragment, toFragment.javaClass.name)
            .addToBackStack(toFragment.javaClass.name).commit()
    }

    @JvmStatic
    fun <T : Fragment> removeFragment(
        fragmentManager: FragmentManager, removeFragment: T
    ) {
        fragmentManager.beginTransaction().remove(removeFragment).commit()
    }

    @JvmStatic
    fun backStackCount(
        fragmentManager: FragmentManager) = fragmentManager.backStackEntryCount

    @JvmStatic
    fun popBackStack(fragmentManager: FragmentManager) {
        // Popping is asynchronous: the top entry is reversed when the manager next runs its
        // pending transactions.
        fragmentManager.popBackStack()
    }
}
