/*
 * Asks the backend for the first-download present and posts the answer to the controller's
 * showFirstDownloadPresentEvent, outside the controller's queue. Three preference checks and an
 * in-flight flag stop the request from starting twice. The factory builds the model around the
 * repo and controller it is given, so results reach that same controller.
 */
package com.torlanix.mainactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentAction
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentResponse
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.settings.NySetting
import io.reactivex.disposables.CompositeDisposable

/** Loads the main screen's data that is not a check: the first-download present. */
class MainActivityViewModel(
    private val repo: MainActivityRepo,
    private val controller: MainActivityActionController,
) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Set when a request starts and cleared on error or completion, so overlapping loadData calls
     * return early.
     */
    private var loading = false

    /**
     * Asks for the first-download present when it is enabled, not yet dispatched and an
     * install-referrer code is stored. A guest needs to sign in for a present that was found.
     */
    fun loadData() {
        val prefs = PromotionSharePreferenceHelper(repo.context)
        val code = prefs.getInstallReferrerCode()
        // An empty stored code means there is nothing to ask for.
        if (loading || !prefs.isFirstDownloadPresentEnabled() || prefs.isFirstDownloadPresentDispatched() || code.isEmpty()) {
            return
        }
        loading = true
        val isLogin = LoginStatusHelper.isLogin()
        // A guest sends "" as the guid.
        val memberGuid = if (isLogin) NySetting(repo.context).getMemberGuid() else ""
        disposables.add(
            repo.getFirstDownloadPresent(NyConfigV2.getShopId(), code, memberGuid)
                .subscribeWith(object : NySubscriber<FirstDownloadPresentResponse>() {
                    override fun onNext(response: FirstDownloadPresentResponse) {
                        // Only API0001 counts as found. A guest with API0001 gets true as the
                        // second argument, meaning sign-in is needed. A signed-in member always
                        // gets false.
                        val found = response.returnCode == ReturnCodeType.API0001.name
                        controller.showFirstDownloadPresentEvent.value = FirstDownloadPresentAction(response, !isLogin && found)
                    }

                    override fun onError(throwable: Throwable) {
                        // The base subscriber's error handling runs first; loading is then cleared
                        // so a later call can retry.
                        super.onError(throwable)
                        loading = false
                    }

                    override fun onComplete() {
                        loading = false
                    }
                }),
        )
    }

    /**
     * Disposing here stops the request, so its onComplete never runs.
     */
    override fun onCleared() = disposables.clear()
}

class MainActivityViewModelFactory(
    private val repo: MainActivityRepo,
    private val controller: MainActivityActionController,
) : ViewModelProvider.Factory {
    /**
     * Unchecked: whatever modelClass is asked for, a MainActivityViewModel comes back.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainActivityViewModel(repo, controller) as T
}
