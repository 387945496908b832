/*
 * Carries one alarm push message for a device, with its timestamps and optional zone details.
 */
package com.base.event

class OnAlarmPushMsgEvent(
        val deviceId: String,
        val time: String,
        var name: String,
        var itemEvent: String?,
        var db20TimeStamp: Long,
        var timeZone: String?,
        var dst: String?,
        var msg: String?
)
