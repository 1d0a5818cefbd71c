package com.torlanix.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Sets the activity's content to the composable, in the app's theme. */
fun ComponentActivity.setComposeView(content: @Composable () -> Unit) {
    setContent { MaterialTheme { content() } }
}
