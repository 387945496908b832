package com.base.data

/**
 * The cloud's UAC token (the device brokers' password) and this install's UUID.
 */
object CGI {
    var UAC_TOKEN: String? = null
    var UUID: String? = null
}
