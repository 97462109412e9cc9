package app.manager

import android.content.Context

/**
 * Stores the Context exactly as passed; it is not switched to the application context.
 */
class ContextHolder(val context: Context)
