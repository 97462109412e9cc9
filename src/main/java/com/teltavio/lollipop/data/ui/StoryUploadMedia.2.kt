package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.room.entity.StoryUploadMediaDbEntity

/**
 * Row key: albumId "a1", date 1000 and name "x.jpg" give "a1_1000_x.jpg".
 */
fun StoryUploadMedia.getDbRowId() = "${albumId}_${storyDateInMillis}_${fileDisplayName}"

fun StoryUploadMedia.toDbEntity() = StoryUploadMediaDbEntity(getDbRowId(), this)
