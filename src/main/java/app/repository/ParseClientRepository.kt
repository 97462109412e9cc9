package app.repository

import app.api.ParseClient

/**
 * Repository over the shared ParseClient, built once by repositoryModule.
 */
class ParseClientRepository(val client: ParseClient)
