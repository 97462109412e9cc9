/*
 * Plain mutable holder with nullable binding and setupType strings and a setupFinished flag that
 * starts false.
 */
package com.teltavio.lollipop.json

class CameraSetupStatusInfo {
    var binding: String? = null

    var setupType: String? = null

    var setupFinished = false
}
