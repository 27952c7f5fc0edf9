/*
 * Passes an image's name and path between components as a Parcelable, for example in the update
 * broadcasts the classification screen reads. Both fields are final and set once, either by the
 * public constructor or from a parcel.
 */
package com.example.aibenchmark.ui.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the data pack: its file name and its path on the device.
 */
public class Image implements Parcelable {
    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Reads name and then path, the order writeToParcel writes them; swapping one order alone
     * would swap the two values.
     */
    protected Image(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
