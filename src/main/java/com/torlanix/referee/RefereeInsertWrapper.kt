package com.torlanix.referee

import com.torlanix.data.model.referee.RefereeRegisterType

/** The result of binding an employee referral code; on failure it names the referee already bound. */
data class RefereeInsertWrapper(
    val isSuccess: Boolean,
    val registerType: RefereeRegisterType,
    val refereeName: String,
    val refereeCode: String,
)
