package com.briteto.pdfreader.photoeditor.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import photoeditor.data.FilterType

/**
 * A picked image handed to the photo editor (crop, filter) in the image-to-PDF flow: where it is,
 * its crop corners if already known (x,y pairs, clockwise from top left; null = not cropped) and
 * its filter. Parcelable, so a list of them travels in the editor's launch intent.
 */
data class PageInfo(
    val uri: Uri,
    val corners: IntArray?,
    val filterType: FilterType,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeIntArray(corners)
        dest.writeString(filterType.name)
    }

    override fun describeContents(): Int = 0

    /** Corners compare by content, so two infos of the same crop are equal. */
    override fun equals(other: Any?): Boolean =
        other is PageInfo && uri == other.uri && corners.contentEquals(other.corners) && filterType == other.filterType

    override fun hashCode(): Int = (uri.hashCode() * 31 + corners.contentHashCode()) * 31 + filterType.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageInfo> {
            override fun createFromParcel(source: Parcel): PageInfo = PageInfo(
                source.readParcelable(Uri::class.java.classLoader)!!,
                source.createIntArray(),
                FilterType.valueOf(source.readString()!!),
            )

            override fun newArray(size: Int): Array<PageInfo?> = arrayOfNulls(size)
        }
    }
}
