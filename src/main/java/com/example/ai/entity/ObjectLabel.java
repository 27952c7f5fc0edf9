/*
 * Carries a label's index, name and group between components as a Parcelable, and is filled by
 * Gson from the label and image JSON through the serialized names. The parcel constructor and
 * writeToParcel handle the fields in one shared order: index, name, groupId. copy gives a separate
 * instance, so setGroupId on the copy leaves the original's group as it was.
 */
package com.example.ai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A label: a class of a model's output (labels_*.json), or the expected answer for one image
 * (images.json), named by the image. groupId is the group the label belongs to.
 */
public class ObjectLabel implements Parcelable {
    @SerializedName("index")
    private int index;
    @SerializedName("name")
    private String name;
    @SerializedName("groupId")
    private int groupId;

    /**
     * Leaves every field at its default for Gson to fill by the serialized names.
     */
    public ObjectLabel() {
    }

    public ObjectLabel(int index, String name, int groupId) {
        this.index = index;
        this.name = name;
        this.groupId = groupId;
    }

    /**
     * Reads in the order writeToParcel writes; changing one order without the other shifts every
     * value, so a name would be read where an int was written.
     */
    protected ObjectLabel(Parcel in) {
        index = in.readInt();
        name = in.readString();
        groupId = in.readInt();
    }

    public ObjectLabel copy() {
        return new ObjectLabel(index, name, groupId);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeInt(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ObjectLabel> CREATOR = new Creator<ObjectLabel>() {
        @Override
        public ObjectLabel createFromParcel(Parcel in) {
            return new ObjectLabel(in);
        }

        @Override
        public ObjectLabel[] newArray(int size) {
            return new ObjectLabel[size];
        }
    };
}
