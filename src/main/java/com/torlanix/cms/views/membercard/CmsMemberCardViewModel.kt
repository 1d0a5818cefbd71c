package com.torlanix.cms.views.membercard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The member card's state shared with its host: the stored-value card the member asked to open in the wallet. */
class CmsMemberCardViewModel : ViewModel() {
    val openStoredValueEvent = MutableLiveData<String?>()
}
