package com.teltavio.lollipop.data

/**
 * A generic class that can provide a generic layer of validation logic
 * that other architectural components can use to determine if the view
 * model contains data that can be displayed to the user
 */
sealed class Resource<out T>(val data: T? = null, val message: String? = null) {

    /**
     * Success never carries a message.
     */
    class Success<out T>(data: T) : Resource<T>(data)

    class Loading<out T>(data: T? = null) : Resource<T>(data)

    /**
     * Error can still carry stale data alongside the message.
     */
    class Error<out T>(message: String? = null, data: T? = null) : Resource<T>(data, message)

}
