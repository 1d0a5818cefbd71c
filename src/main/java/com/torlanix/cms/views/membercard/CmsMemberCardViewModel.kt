package com.torlanix.cms.views.membercard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The member card's state shared with its host: the stored-value card the member asked to open. */
class CmsMemberCardViewModel : ViewModel() {
    private val storedValue = MutableLiveData<String?>()
    val openStoredValueEvent: LiveData<String?> = storedValue

    /** The member card's stored-value entry: asks the host to open the wallet for the card. */
    fun openStoredValue(uuid: String) {
        storedValue.value = uuid
    }
}
