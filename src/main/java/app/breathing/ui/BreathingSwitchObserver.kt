package app.breathing.ui

import app.media.OneShot
import messaging.MessagingManager

// Will make the breathing observer start or stop, based on the user's decision
    class BreathingSwitchObserver(private val screen: BreathingViewHolder): (OneShot<Boolean>) -> Unit {
    /**
     * Acts only when take() yields a value.
     */
    override fun invoke(oneShot: OneShot<Boolean>) {
        oneShot.take()?.also {
            screen.setSwitchChecked(it)
            screen.setHistoryVisible(it)
            screen.updateBpmDisplay(it)
            // While on, the screen receives device, ring and data messages and the timer restarts.
            if (it) {
                // Start listening for messages
                MessagingManager.get(screen.context).also {
                    it.deviceListener = screen
                    it.ringListener = screen
                    it.dataListener = screen
                }
                screen.restartTimer()
            } else {
                // Stop listening for messages
                MessagingManager.get(screen.context).also {
                    it.deviceListener = null
                    it.ringListener = null
                    it.dataListener = null
                }
                screen.stop()
            }
        }
    }
}
