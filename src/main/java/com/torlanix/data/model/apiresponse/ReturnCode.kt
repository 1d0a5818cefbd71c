package com.torlanix.data.model.apiresponse

/** The outcome of an API call that returns no data; returnCode "API0001" is success. */
data class ReturnCode(val returnCode: String, val message: String?)
