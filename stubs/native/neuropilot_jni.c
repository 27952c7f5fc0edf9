/*
 * Stand-in (not MediaTek NeuroPilot): the two natives of com.mediatek.neuropilot.TensorFlowLite,
 * answering the versions of the stand-in engine (stubs/java/app/util/Interpreter.java).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_mediatek_neuropilot_TensorFlowLite_runtimeVersion(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_mediatek_neuropilot_TensorFlowLite_schemaVersion(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "3");
}
