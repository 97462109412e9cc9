/*
 * Declares a push-token service that adds nothing to ParseFirebaseInstanceIdService.
 */
package com.teltavio.lollipop.service

import com.parse.fcm.ParseFirebaseInstanceIdService

class PushIDService : ParseFirebaseInstanceIdService()
