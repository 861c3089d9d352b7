// Stand-in for Anko commons: color-resource setters as functions (kept apart from the same-named property setters).
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(context.getColor(colorId))

fun TextView.setTextColorResource(colorId: Int) = setTextColor(context.getColor(colorId))
