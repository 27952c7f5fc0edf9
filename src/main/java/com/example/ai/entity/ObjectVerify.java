/*
 * Holds one model guess per frame. The five-argument constructor covers detection; the
 * seven-argument one adds the label's group and the frame's expected group for classification.
 * Instances travel between components as Parcelables and carry Gson names for JSON. groupId and
 * testGroupId keep their -1 default unless the longer constructor or a parcel sets them, so -1
 * marks a guess without group data.
 */
package com.example.ai.entity;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One guess of a model for a frame: the label with its confidence and, for detection, its box.
 * For classification it also carries the label's group and the group the frame should get.
 */
public class ObjectVerify implements Parcelable {
    @SerializedName("frameIndex")
    private int frameIndex;
    @SerializedName("labelIndex")
    private int labelIndex;
    @SerializedName("labelName")
    private String labelName;
    @SerializedName("confidence")
    private float confidence;
    @SerializedName("confidenceRect")
    private RectF confidenceRect;
    /**
     * Stays -1 when the five-argument constructor is used.
     */
    @SerializedName("groupId")
    private int groupId = -1;
    @SerializedName("testGroupId")
    private int testGroupId = -1;

    public ObjectVerify(int frameIndex, int labelIndex, String labelName, float confidence, RectF confidenceRect) {
        this.frameIndex = frameIndex;
        this.labelIndex = labelIndex;
        this.labelName = labelName;
        this.confidence = confidence;
        this.confidenceRect = confidenceRect;
    }

    /**
     * Delegates the five shared fields to the short constructor, then sets both groups; for
     * example (3, 7, name, 0.9f, null, 2, 2) is a guess for frame 3 whose group equals the group
     * the frame should get.
     */
    public ObjectVerify(int frameIndex, int labelIndex, String labelName, float confidence, RectF confidenceRect,
                        int groupId, int testGroupId) {
        this(frameIndex, labelIndex, labelName, confidence, confidenceRect);
        this.groupId = groupId;
        this.testGroupId = testGroupId;
    }

    /**
     * Reads in the exact order of writeToParcel; readParcelable rebuilds the box with RectF's
     * class loader and gives null when a null box was written.
     */
    protected ObjectVerify(Parcel in) {
        frameIndex = in.readInt();
        labelIndex = in.readInt();
        labelName = in.readString();
        confidence = in.readFloat();
        confidenceRect = in.readParcelable(RectF.class.getClassLoader());
        groupId = in.readInt();
        testGroupId = in.readInt();
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public String getLabelName() {
        return labelName;
    }

    public float getConfidence() {
        return confidence;
    }

    public RectF getConfidenceRect() {
        return confidenceRect;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getTestGroupId() {
        return testGroupId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frameIndex);
        dest.writeInt(labelIndex);
        dest.writeString(labelName);
        dest.writeFloat(confidence);
        // Writes the box as a nested Parcelable with the same flags; a null box from the
        // constructors is written as null and read back as null.
        dest.writeParcelable(confidenceRect, flags);
        dest.writeInt(groupId);
        dest.writeInt(testGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ObjectVerify> CREATOR = new Creator<ObjectVerify>() {
        @Override
        public ObjectVerify createFromParcel(Parcel in) {
            return new ObjectVerify(in);
        }

        @Override
        public ObjectVerify[] newArray(int size) {
            return new ObjectVerify[size];
        }
    };
}
