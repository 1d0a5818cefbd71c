/*
 * Runs MainActivityViewModel.loadData repeatedly while changing the install referrer and the
 * first-download-present flags, and collects every FirstDownloadPresentAction the controller
 * emits. The present is expected exactly once: only after a referrer arrives, only with the flag
 * enabled, and never again once it is marked dispatched.
 */
package com.torlanix.mainactivity

import com.torlanix.StubApiServer
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.cpdl.CpdlInstallReferrerReceiver
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentAction
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityViewModelTest {
    @get:Rule
    val server = StubApiServer()
    private val context = RuntimeEnvironment.getApplication()
    private val controller = MainActivityActionController()
    private val viewModel = MainActivityViewModel(MainActivityRepo(context), controller)
    private val prefs = PromotionSharePreferenceHelper(context)
    private val events = mutableListOf<FirstDownloadPresentAction>()

    @After
    fun clearReferrer() {
        // The referrer is a process-wide system property; clearing it keeps it from reaching other
        // tests.
        System.clearProperty("install.referrer")
    }

    @Test
    fun asksForTheFirstDownloadPresentOnlyWhenEnabledUndispatchedAndReferred() {
        // The observer is registered before the first load, which runs with no referrer yet. That
        // load and the disabled load below must both leave the list empty.
        controller.showFirstDownloadPresentEvent.observeForever { events += it }
        viewModel.loadData()
        System.setProperty("install.referrer", "source=cpdl&code=FD2024&shopId=1")
        CpdlInstallReferrerReceiver(context).start()
        prefs.setFirstDownloadPresentEnabled(false)
        viewModel.loadData()
        assertEquals(0, events.size)

        prefs.setFirstDownloadPresentEnabled(true)
        viewModel.loadData()
        assertEquals("API0001", events.single().response.returnCode)
        assertEquals(!LoginStatusHelper.isLogin(), events.single().needLogin)

        // Once the present is marked dispatched, another load adds nothing, so the count stays at
        // one.
        prefs.setFirstDownloadPresentDispatched(true)
        viewModel.loadData()
        assertEquals(1, events.size)
    }
}
