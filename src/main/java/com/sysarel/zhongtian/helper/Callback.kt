/*
 * Generic one-method callback that callers invoke like a function, passing one value.
 */
package com.sysarel.zhongtian.helper

interface Callback<T> {
    operator fun invoke(value: T)
}
