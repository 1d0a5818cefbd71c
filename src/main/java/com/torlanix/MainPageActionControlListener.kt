package com.torlanix

/** A host of main-page actions: hosted pages report through it that their queued action is done. */
interface MainPageActionControlListener {
    fun onMainPageActionFinished()
}
