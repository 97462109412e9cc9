package com.teltavio.lollipop.data

import pf.JsonClass

/**
 * result is nullable, so a body carrying "result": null still parses.
 */
@JsonClass(generateAdapter = true)
data class LikePhraseResponse(val result: LikePhrase?)
