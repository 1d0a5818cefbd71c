package com.torlanix.data

/** API return codes; compared by name with the codes in responses. */
enum class ReturnCodeType { API0001 }
