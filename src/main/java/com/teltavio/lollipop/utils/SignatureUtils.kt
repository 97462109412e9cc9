/*
 * Exposes three strings from the native library "sg", which is loaded on first access.
 */
package com.teltavio.lollipop.utils

object SignatureUtils {

    init {
        System.loadLibrary("sg")
    }

    external fun sbSB3(): String
    external fun uZCBz(): String
    external fun zIHJl(): String

}
