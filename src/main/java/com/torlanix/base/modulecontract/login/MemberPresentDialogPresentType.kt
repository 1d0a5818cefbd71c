/*
 * Maps a present's contents to one of five kinds, each carrying the string resource the member
 * present dialog shows for it.
 */
package com.torlanix.base.modulecontract.login

import androidx.annotation.StringRes
import com.torlanix.R

/** What a member's present consists of; the member present dialog names it. */
enum class MemberPresentDialogPresentType(@param:StringRes val nameRes: Int) {
    ECouponAndPoint(R.string.present_type_ecoupon_and_point),
    ECoupon(R.string.present_type_ecoupon),
    Point(R.string.present_type_point),
    OuterPresent(R.string.present_type_outer),
    Present(R.string.present_type_present);

    companion object {
        /**
         * The flags are checked in order, so coupon plus point outranks either alone, and an outer
         * present counts only without both. For example, (true, false, true) gives ECoupon and
         * (false, false, false) gives Present.
         */
        fun from(hasECoupon: Boolean, hasPoint: Boolean, hasOuterPresent: Boolean): MemberPresentDialogPresentType =
            when {
                hasECoupon && hasPoint -> ECouponAndPoint
                hasECoupon -> ECoupon
                hasPoint -> Point
                hasOuterPresent -> OuterPresent
                else -> Present
            }
    }
}
