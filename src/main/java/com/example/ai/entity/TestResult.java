/*
 * A mutable holder for one run. The frames list starts empty and can be replaced whole with
 * setFrames, while getFrames returns the field itself, so callers can add frames to it directly.
 */
package com.example.ai.entity;

import java.util.ArrayList;

/**
 * The frames of one test run and its times in nanoseconds.
 */
public class TestResult {
    /**
     * Starts empty, so getFrames gives a list rather than null until setFrames is passed null.
     */
    private ArrayList<FramesVerify> frames = new ArrayList<>();
    private long runTime;
    private long startTime;
    private long finishTime;

    public ArrayList<FramesVerify> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<FramesVerify> frames) {
        this.frames = frames;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }
}
