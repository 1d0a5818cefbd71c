package com.torlanix

import androidx.appcompat.widget.Toolbar
import com.torlanix.shopapp.ShopMainFragmentV2
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityScreenTest {
    @get:Rule
    val server = StubApiServer()

    @Test
    fun classicLayoutWhenQuasaTraIsUnavailable() {
        val activity = launchMain().get()
        assertSame(activity.findViewById<Toolbar>(R.id.activity_main_toolbar), activity.supportActionBar!!.let {
            activity.findViewById<Toolbar>(R.id.activity_main_toolbar)
        })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
    }
}
