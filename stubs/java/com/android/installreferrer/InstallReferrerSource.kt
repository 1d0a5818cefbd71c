package com.android.installreferrer

import com.torlanix.base.config.NyConfigV2

/**
 * Stand-in for Google Play's Install Referrer service (not served): the referrer the store would
 * report is the setting install.referrer (e.g. -Dinstall.referrer=source=cpdl&code=FD2024&shopId=1),
 * empty when unset.
 */
object InstallReferrerSource {
    fun fetch(onReferrer: (String) -> Unit) = onReferrer(NyConfigV2.value("install.referrer").orEmpty())
}
