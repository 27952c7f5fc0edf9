/*
 * Carries one frame's result: index, name, run time, state, scale and a list of ObjectVerify
 * entries. Gson maps it to JSON by the SerializedName keys, and Parcelable lets Android components
 * pass it to each other.
 */
package com.example.ai.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FramesVerify @JvmOverloads constructor(
    @SerializedName("frameIndex")
    var frameIndex: Int = -1,
    @SerializedName("frameName")
    var frameName: String? = "",
    @SerializedName("runTime")
    var runTime: Long = -1,
    @SerializedName("runState")
    var runState: Int = -1,
    @SerializedName("frameScale")
    var frameScale: Float = 1f,
    @SerializedName("objects")
    var objects: ArrayList<ObjectVerify>? = ArrayList()

) : Parcelable {
    /**
     * Must read the fields in exactly the order writeToParcel writes them, or every later field is
     * misread.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readLong(),
        source.readInt(),
        source.readFloat(),
        source.createTypedArrayList(ObjectVerify.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(frameIndex)
        writeString(frameName)
        writeLong(runTime)
        writeInt(runState)
        writeFloat(frameScale)
        // A null list is written as a marker, so createTypedArrayList returns null for it.
        writeTypedList(objects)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FramesVerify> = object : Parcelable.Creator<FramesVerify> {
            override fun createFromParcel(source: Parcel): FramesVerify = FramesVerify(source)
            override fun newArray(size: Int): Array<FramesVerify?> = arrayOfNulls(size)
        }
    }
}
