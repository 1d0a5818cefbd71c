/*
 * Checks PermissionHelperV2 over RxPermissions. A missing permission triggers a system request and
 * the callback waits for the user's reply, while permissions already held are answered at once
 * without a new request.
 */
package com.torlanix.base.helper

import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperV2Test {

    @Test
    fun asksUntilGrantedAndAnswersOnceTheUserDid() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val helper = PermissionHelperV2(RxPermissions(activity))
        val media = PermissionHelperV2.getReadMediaImagesPermission()
        var answers = 0

        assertFalse(helper.hasPermissions(*media))
        helper.requestPermissions(activity, { answers++ }, *media)
        // The shadow records the request so that its code and permissions can be checked and then
        // answered.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(media, request.requestedPermissions)
        assertEquals("waits for the user", 0, answers)
        // Feeds the system reply back into the activity as a denial.
        activity.onRequestPermissionsResult(request.requestCode, media, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("a refusal is an answer too", 1, answers)

        // Grants at the application level, which the helper's check then sees.
        shadowOf(activity.application).grantPermissions(*media)
        assertTrue(helper.hasPermissions(*media))
        // Every permission passed must be held; one missing notification permission makes the
        // whole check false.
        assertFalse(helper.hasPermissions(*media, *PermissionHelperV2.getNotificationRuntimePermission()))
        helper.requestPermissions(activity, { answers++ }, *media)
        assertEquals("granted: answered at once", 2, answers)
        assertSame("without asking", request, shadowOf(activity).lastRequestedPermission)
    }
}
