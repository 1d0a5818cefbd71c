/*
 * Commits one replace transaction that puts a fragment into a container id, both set through a
 * chained builder.
 */
package com.torlanix.base.utils.navigator

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a fragment into a container: `builder().fragment(f).containerId(id).commit(activity)`. */
object FragmentNavigator {
    fun builder(): Builder = Builder()

    class Builder {
        private var fragment: Fragment? = null
        private var containerId = 0

        fun fragment(fragment: Fragment): Builder = apply { this.fragment = fragment }

        fun containerId(@IdRes id: Int): Builder = apply { containerId = id }

        /** Replaces the container's fragment. */
        fun commit(activity: FragmentActivity) {
            // A builder without a fragment throws IllegalArgumentException ("no fragment") before
            // any transaction is committed; commit() only schedules the replace, so it is not done
            // yet when this returns.
            activity.supportFragmentManager.beginTransaction()
                .replace(containerId, requireNotNull(fragment) { "no fragment" })
                .commit()
        }
    }
}
