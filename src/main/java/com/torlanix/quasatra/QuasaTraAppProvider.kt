package com.torlanix.quasatra

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.core.AppGlobal
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.NyConfigV2
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/** Whether the shop's QuasaTra home is available, and where it is. */
data class QuasaTraInitInfo(
    val isAvailable: Boolean,
    val forceUpdate: Boolean,
    val homePageMeta: HomePageMeta?,
)

data class HomePageMeta(
    val homePagePath: String?,
    val existHomePage: Boolean,
)

/** The shop's QuasaTra app and its init info, fetched from the backend once and kept. */
object QuasaTraAppProvider {
    @Volatile
    private var initInfo: QuasaTraInitInfo? = null

    @Volatile
    private var fetched = false

    private val app by lazy { QuasaTraApp(AppGlobal(NyConfigV2.getShopDomain())) }

    /** The stored init info; the first call waits for the backend. Null when it could not be had. */
    fun getQuasaTraInitInfo(): QuasaTraInitInfo? {
        if (!fetched) {
            synchronized(this) {
                if (!fetched) store(runCatching { requestInitInfo().blockingFirst() }.getOrNull())
            }
        }
        return initInfo
    }

    fun getQuasaTraApp(): QuasaTraApp = app

    fun needForceUpdate(): Boolean = getQuasaTraInitInfo()?.forceUpdate == true

    internal fun store(info: QuasaTraInitInfo?) {
        initInfo = info
        fetched = true
    }

    /** Asks the backend for the init info, on the io scheduler. */
    internal fun requestInitInfo(): Flowable<QuasaTraInitInfo> =
        TorlaNixApiClientV2.service().getInitInfo(NyConfigV2.getShopId()).subscribeOn(Schedulers.io())
}
