package com.torlanix.data.model.notify

/** The push profiles of one push token; sent back whole to update them. */
data class NotifyProfileResponse(val Data: NotifyProfileData)

data class NotifyProfileData(val pushToken: String, val APPPushProfileList: List<NotifyProfile>)

data class NotifyProfile(val name: String, val title: String, var switchValue: Boolean)
