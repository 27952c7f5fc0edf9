package com.example.ai;

import android.content.Context;
import android.os.Build;

import java.io.File;

import app.util.CpuInfo;
import app.util.GpuUtils;

/**
 * What an inference run needs: the model and its files in the data pack, the pretreated frames
 * (one after another, width * height * channel * numBytesPerChannel bytes each) and the device
 * facts that the engines read. The fields keep the names the engines read.
 */
public class InputData {

    public enum Model {
        INCEPTION_V3("inceptionv3"),
        MOBILE_NET_SSD("mobilenetssd");

        private final String name;

        Model(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Platform {
        S_NPE, EDEN_1, EDEN_2, EDEN_3, MTK, TRT, TF_LITE;

        public String getName() {
            return name();
        }
    }

    public enum RunModel {
        AUTO;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum Runtime {
        AUTO;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public String model_type;
    /** the model file; for the two-stage detection model its first stage */
    public String model_file;
    /** the second stage of the detection model, empty for classification */
    public String reserved_field1 = "";
    public String rawFilePath;
    public String caller;
    public int width;
    public int height;
    public int channel = 3;
    public int numBytesPerChannel = 1;
    public int framesSize;
    public String runModel = RunModel.AUTO.getName();
    public String runtime = Runtime.AUTO.getName();
    public String cpuHardware = "";
    public String buildFingerprint = "";
    public String gpuVersion = "";

    public InputData(Context context, String dataDir, String modelType, String caller) {
        this.model_type = modelType;
        this.caller = caller;
        this.model_file = dataDir + modelType + ".tflite";
        if (Model.MOBILE_NET_SSD.getName().equals(modelType)) {
            width = 300;
            height = 300;
            reserved_field1 = dataDir + modelType + "_post.tflite";
        } else {
            width = 299;
            height = 299;
        }
        rawFilePath = dataDir + modelType + ".pretreated";
        framesSize = (int) (new File(rawFilePath).length() / ((long) width * height * channel * numBytesPerChannel));
        cpuHardware = CpuInfo.getHardware(context);
        buildFingerprint = Build.FINGERPRINT;
        gpuVersion = GpuUtils.getGPUVersion(context);
    }
}
