/*
 * Wraps a CustomerServiceApi instance, exposed read-only as repository.
 */
package app.camerasettings.plans

import app.api.CustomerServiceApi

class ServiceHolder(val repository: CustomerServiceApi)
