/*
 * Holds the user session and two APIs that this package's request classes build their calls on.
 */
package app.camerasettings.plans

import app.api.ServerApi
import app.api.SubscriptionApi
import app.manager.ParsePrimaryUserManager

class CareRemoteSource(val userSession: ParsePrimaryUserManager, val verifyApi: ServerApi, val subscriptionApi: SubscriptionApi)
