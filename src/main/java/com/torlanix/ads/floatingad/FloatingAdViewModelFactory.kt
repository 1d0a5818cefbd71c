/*
 * Answers every ViewModelProvider request with a new FloatingAdViewModel, whatever class is asked
 * for.
 */
package com.torlanix.ads.floatingad

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNUSED_PARAMETER")
class FloatingAdViewModelFactory(activity: FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FloatingAdViewModel() as T
}
