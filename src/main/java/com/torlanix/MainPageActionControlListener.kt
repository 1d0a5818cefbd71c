package com.torlanix

interface MainPageActionControlListener { fun onMainPageActionFinished() }
