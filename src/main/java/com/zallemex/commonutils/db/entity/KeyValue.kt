/*
 * A record pairing a key with one value stored in one of several typed slots (string, boolean,
 * double, float, long, int, or arrays of string, double, float, long and int), plus a group id, an
 * id and a modification time. The secondary constructors each fill one slot and leave the rest at
 * their defaults. equals and hashCode compare array slots by content. Parcelable support is split
 * between writeToParcel and KeyValueCreator.createFromParcel, which must write and read the same
 * fields in the same order, so any new field has to be added to both at the same position.
 */
package com.zallemex.commonutils.db.entity

import android.os.Parcel
import android.os.Parcelable

data class KeyValue @JvmOverloads constructor(
    var key: String?,
    var valueString: String? = "",
    var valueBoolean: Boolean = false,
    var valueDouble: Double = 0.0,
    var valueFloat: Float = 0F,
    var valueLong: Long = 0L,
    var valueInt: Int = 0,
    var valueStringArray: Array<String>? = null,
    var valueDoubleArray: DoubleArray? = null,
    var valueFloatArray: FloatArray? = null,
    var valueLongArray: LongArray? = null,
    var valueIntArray: IntArray? = null,
    var groupId: Int = 0,
    var id: Int = 0,
    var modifyTime: Long = System.currentTimeMillis()
) : Parcelable {

    /**
     * The key is an empty string here, not null, and every other field keeps its default.
     */
    constructor() :
            this(
                key = ""
            )

    /**
     * Kotlin picks among these overloads by the second argument's type. For example, KeyValue("a",
     * 5) sets valueInt to 5, while KeyValue("a", 5L) sets valueLong instead. A bare null second
     * argument matches several of these overloads and the primary constructor, so it needs a typed
     * value or a cast to compile.
     */
    constructor(key: String, valueBoolean: Boolean) :
            this(
                key = key,
                valueString = "",
                valueBoolean = valueBoolean
            )

    constructor(key: String, valueDouble: Double) :
            this(
                key = key,
                valueString = "",
                valueDouble = valueDouble
            )

    constructor(key: String, valueFloat: Float) :
            this(
                key = key,
                valueString = "",
                valueFloat = valueFloat
            )

    constructor(key: String, valueLong: Long) :
            this(
                key = key,
                valueString = "",
                valueLong = valueLong
            )

    constructor(key: String, valueInt: Int) :
            this(
                key = key,
                valueString = "",
                valueInt = valueInt
            )

    constructor(key: String, valueStringArray: Array<String>?) :
            this(
                key = key,
                valueString = "",
                valueStringArray = valueStringArray
            )

    constructor(key: String, valueDoubleArray: DoubleArray?) :
            this(
                key = key,
                valueString = "",
                valueDoubleArray = valueDoubleArray
            )

    constructor(key: String, valueFloatArray: FloatArray?) :
            this(
                key = key,
                valueString = "",
                valueFloatArray = valueFloatArray
            )

    constructor(key: String, valueLongArray: LongArray?) :
            this(
                key = key,
                valueString = "",
                valueLongArray = valueLongArray
            )

    constructor(key: String, valueIntArray: IntArray?) :
            this(
                key = key,
                valueString = "",
                valueIntArray = valueIntArray
            )

    /**
     * This overload sets a string value together with a group id. valueBoolean is passed as false,
     * which is the same as its default.
     */
    constructor(key: String, valueString: String, groupId: Int) :
            this(
                key = key,
                valueString = valueString,
                valueBoolean = false,
                groupId = groupId
            )

    // Array fields are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyValue

        if (key != other.key) return false
        if (valueString != other.valueString) return false
        if (valueBoolean != other.valueBoolean) return false
        if (valueDouble != other.valueDouble) return false
        if (valueFloat != other.valueFloat) return false
        if (valueLong != other.valueLong) return false
        if (valueInt != other.valueInt) return false
        // Both arrays being null counts as equal. A null array never equals an empty one. Non-null
        // arrays must match element by element in order.
        if (valueStringArray != null) {
            if (other.valueStringArray == null) return false
            if (!valueStringArray!!.contentEquals(other.valueStringArray!!)) return false
        } else if (other.valueStringArray != null) return false
        if (valueDoubleArray != null) {
            if (other.valueDoubleArray == null) return false
            if (!valueDoubleArray!!.contentEquals(other.valueDoubleArray!!)) return false
        } else if (other.valueDoubleArray != null) return false
        if (valueFloatArray != null) {
            if (other.valueFloatArray == null) return false
            if (!valueFloatArray!!.contentEquals(other.valueFloatArray!!)) return false
        } else if (other.valueFloatArray != null) return false
        if (valueLongArray != null) {
            if (other.valueLongArray == null) return false
            if (!valueLongArray!!.contentEquals(other.valueLongArray!!)) return false
        } else if (other.valueLongArray != null) return false
        if (valueIntArray != null) {
            if (other.valueIntArray == null) return false
            if (!valueIntArray!!.contentEquals(other.valueIntArray!!)) return false
        } else if (other.valueIntArray != null) return false
        if (groupId != other.groupId) return false
        if (id != other.id) return false
        return modifyTime == other.modifyTime
    }

    override fun hashCode(): Int {
        // The fields are the same as in equals, folded with a multiplier of 31, so equal objects
        // hash equally. A null string or array contributes 0, whereas an empty array's
        // contentHashCode is 1, which matches equals treating null and empty as different.
        var result = key?.hashCode() ?: 0
        result = 31 * result + (valueString?.hashCode() ?: 0)
        result = 31 * result + valueBoolean.hashCode()
        result = 31 * result + valueDouble.hashCode()
        result = 31 * result + valueFloat.hashCode()
        result = 31 * result + valueLong.hashCode()
        // An Int is its own hash, so it is added directly.
        result = 31 * result + valueInt
        result = 31 * result + (valueStringArray?.contentHashCode() ?: 0)
        result = 31 * result + (valueDoubleArray?.contentHashCode() ?: 0)
        result = 31 * result + (valueFloatArray?.contentHashCode() ?: 0)
        result = 31 * result + (valueLongArray?.contentHashCode() ?: 0)
        result = 31 * result + (valueIntArray?.contentHashCode() ?: 0)
        result = 31 * result + groupId
        result = 31 * result + id
        result = 31 * result + modifyTime.hashCode()
        return result
    }

    /**
     * Returning 0 declares no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order below is the parcel layout that createFromParcel reads back. writeString and
     * the array writers accept null, and the reader restores it as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(  key                    )
        parcel.writeString(valueString            )
        // The boolean is stored as the int 1 or 0. The reader treats any nonzero value as true.
        parcel.writeInt((if(valueBoolean) 1 else 0))
        parcel.writeDouble(valueDouble            )
        parcel.writeFloat (valueFloat             )
        parcel.writeLong  (valueLong              )
        parcel.writeInt   (valueInt               )
        parcel.writeStringArray(valueStringArray   )
        parcel.writeDoubleArray(valueDoubleArray   )
        parcel.writeFloatArray (valueFloatArray    )
        parcel.writeLongArray  (valueLongArray     )
        parcel.writeIntArray   (valueIntArray      )
        parcel.writeInt   (groupId                )
        parcel.writeInt   (id                     )
        parcel.writeLong   (modifyTime            )
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<KeyValue> = KeyValueCreator()
        const val sVerifyGroupId: Int = 1
    }

    class KeyValueCreator : Parcelable.Creator<KeyValue> {
        override fun createFromParcel(parcel: Parcel): KeyValue {
            // Fields are read in exactly the order writeToParcel wrote them, and a mismatch would
            // shift every later value. modifyTime is taken from the parcel, so the default
            // timestamp is not applied. create*Array returns null where a null array was written.
            return KeyValue(
                    key = parcel.readString         ()           ,
                    valueString = parcel.readString ()           ,
                    valueBoolean = parcel.readInt   () != 0,
                    valueDouble = parcel.readDouble ()                   ,
                    valueFloat = parcel.readFloat   ()                   ,
                    valueLong = parcel.readLong     ()                   ,
                    valueInt = parcel.readInt       ()                   ,
                    valueStringArray = parcel.createStringArray (),
                    valueDoubleArray = parcel.createDoubleArray (),
                    valueFloatArray = parcel.createFloatArray   (),
                    valueLongArray = parcel.createLongArray     (),
                    valueIntArray = parcel.createIntArray       (),
                    groupId = parcel.readInt        ()                   ,
                    id = parcel.readInt             ()                   ,
                    modifyTime = parcel.readLong             ()
            )
        }

        /**
         * Returns an array of nulls of the given size for the framework to fill.
         */
        override fun newArray(size: Int): Array<KeyValue?> {
            return arrayOfNulls(size)
        }

    }
}
