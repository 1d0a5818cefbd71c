/*
 * The native QuasaTra home. The QuasaTra page renderer (server-driven UI) is not rebuilt: the page
 * is a plain one for the home path, its body left blank three screens tall, inside
 * DCAnchorContainer and scrolling with its ScrollState, with the floating toolbox over it. Its two
 * entries send the platform events the renderer would send. The renderer's own wallet and back
 * actions (launcher, onBack) have nothing to do here.
 */
package com.torlanix.quasatra.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.hoc.href.DCAnchorContainer
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.torlanix.R
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.wallet.WalletLauncher

@Composable
fun QuasaTraMainPage(
    @Suppress("UNUSED_PARAMETER") launcher: WalletLauncher,
    viewModel: DCAppViewModel,
    fab: FloatingToolbox,
    deferredEventService: DeferredEventService,
    @Suppress("UNUSED_PARAMETER") onBack: () -> Unit,
) {
    AfterLoginEvents(deferredEventService)
    val center = viewModel.app.platformEventCenter
    Box(Modifier.fillMaxSize()) {
        DCAnchorContainer {
            viewModel.BindPageScroll()
            Column(Modifier.fillMaxSize().verticalScroll(LocalScrollStateContext.current).padding(16.dp)) {
                Text(viewModel.app.appGlobal.currentDomain + viewModel.path, style = MaterialTheme.typography.titleLarge)
                TextButton({ center.dispatch(ShowWalletAction::class) }) { Text(stringResource(R.string.quasatra_page_wallet)) }
                TextButton({ center.dispatch(ShowMemberCardPopupAction::class) }) { Text(stringResource(R.string.quasatra_page_member_card)) }
                Spacer(Modifier.height(LocalConfiguration.current.screenHeightDp.dp * 3))
            }
        }
        AndroidView({ fab }, Modifier.align(Alignment.BottomEnd).padding(16.dp))
    }
}

/** On each resume of a signed-in member, shows the barcode popup that waited for the sign-in. */
@Composable
internal fun AfterLoginEvents(deferredEventService: DeferredEventService) {
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner, deferredEventService) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && LoginStatusHelper.isLogin() &&
                deferredEventService.consume(Event.ShowBarcodePopupAfterLogin)
            ) {
                QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.dispatch(ShowMemberCardPopupAction::class)
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}
