package music

import messaging.PlayerState

/**
 * The music widget's camera status code and the camera's latest player state (null until the
 * first music status arrives).
 */
class WidgetMusic {
    var status = 0
    var playerState: PlayerState? = null
}
