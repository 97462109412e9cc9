package messaging;

/**
 * A camera known on a signalling connection. SocketManager and the diagnosis session keep one per
 * camera id; a camera that has one is reported active once the app has logged in.
 */
public final class CameraInfo {
}
