package com.quasatra.app.androiduicore.presentation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalAnchorListener
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.morpheus.QuasaTraApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** The view model of the QuasaTra page for path in app, one per key. */
fun ComponentActivity.dcViewModels(app: QuasaTraApp, path: String, key: String): DCAppViewModel =
    ViewModelProvider(this, viewModelFactory { initializer { DCAppViewModel(app, path) } })[key, DCAppViewModel::class.java]

/**
 * A QuasaTra page's view model. It scrolls the page's ScrollState, the one of the DCAnchorContainer
 * the page sits in (bound by BindPageScroll), and hands that state to the page scroll manager
 * whenever it scrolls.
 */
class DCAppViewModel(val app: QuasaTraApp, val path: String) : ViewModel() {
    private class Page(val scrollState: ScrollState, val anchorListener: suspend (String, Float) -> Unit, val scope: CoroutineScope)

    private var page: Page? = null
    private var pageScrollManager: (ScrollState) -> Unit = {}

    init {
        app.appGlobal.scaffoldBody = path
    }

    fun setPageScrollManager(manager: (ScrollState) -> Unit) {
        pageScrollManager = manager
    }

    /**
     * Scrolls to y when key is null, else so that the anchor under key lands y pixels below the
     * container's top. Does nothing while no page is bound.
     */
    fun scrollTo(y: Int, key: String?) {
        val page = page ?: return
        page.scope.launch {
            if (key == null) {
                page.scrollState.animateScrollTo(y)
            } else {
                page.anchorListener(key, y.toFloat())
            }
        }
    }

    /** Binds the page's scroll state; the page calls it inside its DCAnchorContainer. */
    @Composable
    fun BindPageScroll() {
        val scrollState = LocalScrollStateContext.current
        val anchorListener = LocalAnchorListener.current
        val scope = rememberCoroutineScope()
        DisposableEffect(scrollState, anchorListener, scope) {
            page = Page(scrollState, anchorListener, scope)
            onDispose { page = null }
        }
        LaunchedEffect(scrollState) {
            snapshotFlow { scrollState.value }.drop(1).collect { pageScrollManager(scrollState) }
        }
    }
}
