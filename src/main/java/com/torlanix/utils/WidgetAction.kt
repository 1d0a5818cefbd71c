package com.torlanix.utils

/** What a home-screen widget asks the main screen to open. */
enum class WidgetAction { ShowMemberBarcode, SetInvoiceCarrier }
