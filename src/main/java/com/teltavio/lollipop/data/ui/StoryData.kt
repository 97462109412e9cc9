/*
 * Holds a story with its date, size and tag list, where each Tag lists the media object ids it
 * covers; both classes are marked for Moshi JSON adapters. Tag can also travel through an Android
 * Parcel, so writeToParcel and CREATOR must handle the same six fields in the same order.
 */
package com.teltavio.lollipop.data.ui

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoryData(
    val objectId: String = "",
    val albumId: String = "",
    val userId: String = "",
    val storyDateInMillis: Long = 0,
    val usedSizeInBytes: Long = 0,
    val tagList: List<Tag> = listOf()
) {
    @JsonClass(generateAdapter = true)
    data class Tag(
        val objectId: String = "",
        val storyObjectId: String = "",
        val tagName: String = "",
        val wellKnownTagName: String = "",
        val mediaObjectIdList: List<String> = listOf(),
        val tagType: TagType = TagType.DEFAULT
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here must match createFromParcel exactly, because Parcel values carry no
         * names.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(objectId)
            out.writeString(storyObjectId)
            out.writeString(tagName)
            out.writeString(wellKnownTagName)
            out.writeStringList(mediaObjectIdList)
            // The enum is stored by constant name, so renaming a constant breaks reading parcels
            // written before the rename.
            out.writeString(tagType.name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Tag> = object : Parcelable.Creator<Tag> {
                override fun createFromParcel(parcel: Parcel): Tag {
                    // Each !! throws if a string or list reads back as null, and valueOf throws
                    // IllegalArgumentException for a name with no matching TagType constant.
                    return Tag(
                        objectId = parcel.readString()!!,
                        storyObjectId = parcel.readString()!!,
                        tagName = parcel.readString()!!,
                        wellKnownTagName = parcel.readString()!!,
                        mediaObjectIdList = parcel.createStringArrayList()!!,
                        tagType = TagType.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<Tag?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    enum class TagType {
        DEFAULT,
        ALL,
        OTHER
    }
}
