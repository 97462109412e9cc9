/*
 * Serializable wrapper around one Result; Java serialization succeeds only if Result is
 * serializable too.
 */
package com.teltavio.lollipop.data

import java.io.Serializable

data class SubscriptionInfo(
        val result: Result
) : Serializable
