/*
 * Mutable holder pairing an optional PlayerState with an index starting at 0.
 */
package app.camera

import messaging.PlayerState

class SettingSelection {
    var item: PlayerState? = null
    var index = 0
}
