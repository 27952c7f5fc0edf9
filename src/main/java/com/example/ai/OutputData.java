package com.example.ai;

/**
 * One named output of a model run, decoded to floats.
 */
public class OutputData {
    public String name;
    public float[] data;
}
