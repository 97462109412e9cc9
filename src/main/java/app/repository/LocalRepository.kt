package app.repository

import android.content.Context

/**
 * Local repository that repositoryModule builds once from the application context.
 */
class LocalRepository(val context: Context)
