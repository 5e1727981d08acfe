package com.melvilix.holoSecond.cloud.request

/**
 * Receives a server answer on the main thread; t is null when the call failed.
 */
interface RequestCallback<T> {
    fun onResponse(t: T?)
}
