@file:JvmName("StoryDataKt")

package com.teltavio.lollipop.data.ui

import android.content.Context
import com.teltavio.lollipop.R

/**
 * Builds the tag list of a story: first a tag of type ALL holding the object IDs of every
 * given media item, followed by the story's named, non-default tags that have media,
 * sorted by tag name.
 */
fun StoryData.generatedWithOtherTagType(context: Context, mediaDataList: List<MediaData>): List<StoryData.Tag> {
    val generatedObjectIdSet = mutableSetOf<String>()
    val listTag = mutableListOf<StoryData.Tag>()

    // Drops tags with an empty name, the name "default", or no media. compareTo orders names
    // case-sensitively, so "Zoo" sorts before "apple".
    val filterTag = tagList.filter { it.tagName.isNotEmpty() && it.tagName != "default" && it.mediaObjectIdList.isNotEmpty() }
            .sortedWith { lhs: StoryData.Tag, rhs: StoryData.Tag -> lhs.tagName.compareTo(rhs.tagName) }

    filterTag.forEach {
        it.mediaObjectIdList.forEach { mediaObjectId -> generatedObjectIdSet.add(mediaObjectId) }
    }

    // add all
    listTag.add(StoryData.Tag(
            context.getString(R.string.common_all), objectId, context.getString(R.string.common_all),
            mediaObjectIdList = mediaDataList.map { it.objectId },
            tagType = StoryData.TagType.ALL))
    // The ALL tag is always first, so the result has at least one element even when no tag passes
    // the filter.
    listTag.addAll(filterTag)

    return listTag
}
