/*
 * Plain mutable holder of three Long values, where snoozeTime starts at 0 and snoozeStart and
 * snoozeEnd start at -1.
 */
package com.teltavio.lollipop.json

class SnoozeInfo {
    var snoozeTime: Long = 0

    var snoozeStart: Long = -1

    var snoozeEnd: Long = -1
}
