/*
 * A Throwable that carries only a message string, with no cause attached.
 */
package app.errors

class MessageException(message:String) : Throwable(message) {
}
