/*
 * Stand-in (not the Samsung EDEN or Qualcomm SNPE engines): the natives of
 * com.example.ai.jni.AIJni. asyncInit takes the run's InputData and listener, asyncRunAI reads
 * each pretreated frame and reports it to the listener on the calling thread (onStart, one
 * onCallback a frame, onStop), asyncRelease lets go. The results are computed from the frames as
 * the Java stand-in engine does (stubs/java/org/tensorflow/lite/StandInEngine.java): the model
 * file's first line names the kind ("classifier <classes>" or "detector <classes>"); a
 * classification frame gives one confidence per class (type 10), a detection frame one set of 7
 * floats [frame, label, confidence, left, top, right, bottom] when it holds something (type 11).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TYPE_CLASSIFICATION 10
#define TYPE_DETECTION 11

static int g_log;
static jobject g_listener;
static char g_raw_path[1024];
static char g_kind[32];
static int g_classes, g_width, g_height, g_frame_bytes, g_frames;

static void read_string_field(JNIEnv *env, jobject data, jclass clazz, const char *name, char *out, size_t size) {
    jstring value = (jstring) (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, clazz, name, "Ljava/lang/String;"));
    out[0] = 0;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static int read_int_field(JNIEnv *env, jobject data, jclass clazz, const char *name) {
    return (*env)->GetIntField(env, data, (*env)->GetFieldID(env, clazz, name, "I"));
}

JNIEXPORT void JNICALL Java_com_example_ai_jni_AIJni_setLog(JNIEnv *env, jobject thiz, jint show) {
    g_log = show;
}

JNIEXPORT jint JNICALL Java_com_example_ai_jni_AIJni_test(JNIEnv *env, jobject thiz) {
    return 0;
}

/* 0 when ready; -1 without frames, -3 when the model file cannot be read. */
JNIEXPORT jint JNICALL Java_com_example_ai_jni_AIJni_asyncInit(JNIEnv *env, jobject thiz, jobject data, jobject listener) {
    jclass clazz = (*env)->GetObjectClass(env, data);
    char model_path[1024];
    read_string_field(env, data, clazz, "model_file", model_path, sizeof(model_path));
    read_string_field(env, data, clazz, "rawFilePath", g_raw_path, sizeof(g_raw_path));
    g_width = read_int_field(env, data, clazz, "width");
    g_height = read_int_field(env, data, clazz, "height");
    g_frame_bytes = g_width * g_height * read_int_field(env, data, clazz, "channel") * read_int_field(env, data, clazz, "numBytesPerChannel");
    g_frames = read_int_field(env, data, clazz, "framesSize");
    FILE *model = fopen(model_path, "r");
    if (model == NULL) return -3;
    int fields = fscanf(model, "%31s %d", g_kind, &g_classes);
    fclose(model);
    if (fields != 2 || g_classes <= 0) return -3;
    if (g_frames <= 0 || g_frame_bytes <= 0) return -1;
    if (g_listener != NULL) (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = (*env)->NewGlobalRef(env, listener);
    if (g_log) fprintf(stderr, "aibench: %s with %d classes, %d frames\n", g_kind, g_classes, g_frames);
    return 0;
}

static int colour_index(int r, int g, int b) {
    return ((r >> 5) << 6) | ((g >> 5) << 3) | (b >> 5);
}

static int classify(const unsigned char *frame, int pixels, float *scores) {
    long r = 0, g = 0, b = 0, deviation = 0;
    for (int p = 0; p < pixels; p++) {
        r += frame[p * 3];
        g += frame[p * 3 + 1];
        b += frame[p * 3 + 2];
    }
    int mr = (int) (r / pixels), mg = (int) (g / pixels), mb = (int) (b / pixels);
    for (int p = 0; p < pixels; p++) {
        deviation += labs(frame[p * 3] - mr) + labs(frame[p * 3 + 1] - mg) + labs(frame[p * 3 + 2] - mb);
    }
    float top = 1.0f - deviation / (3.0f * 128.0f * pixels);
    if (top < 0.05f) top = 0.05f;
    float rest = g_classes > 1 ? (1.0f - top) / (g_classes - 1) : 0.0f;
    for (int i = 0; i < g_classes; i++) scores[i] = rest;
    scores[colour_index(mr, mg, mb) % g_classes] = top;
    return g_classes;
}

static int detect(const unsigned char *frame, int index, float *set) {
    int br = frame[0], bg = frame[1], bb = frame[2];
    int x0 = g_width, y0 = g_height, x1 = -1, y1 = -1;
    long r = 0, g = 0, b = 0, count = 0;
    for (int y = 0; y < g_height; y++) {
        for (int x = 0; x < g_width; x++) {
            const unsigned char *p = frame + (y * g_width + x) * 3;
            if (abs(p[0] - br) + abs(p[1] - bg) + abs(p[2] - bb) > 48) {
                if (x < x0) x0 = x;
                if (y < y0) y0 = y;
                if (x > x1) x1 = x;
                if (y > y1) y1 = y;
                r += p[0];
                g += p[1];
                b += p[2];
                count++;
            }
        }
    }
    if (count == 0) return 0;
    float area = (float) (x1 - x0 + 1) * (y1 - y0 + 1);
    set[0] = (float) index;
    set[1] = (float) (colour_index((int) (r / count), (int) (g / count), (int) (b / count)) % g_classes);
    set[2] = count / area;
    set[3] = (float) x0 / g_width;
    set[4] = (float) y0 / g_height;
    set[5] = (float) (x1 + 1) / g_width;
    set[6] = (float) (y1 + 1) / g_height;
    return 7;
}

/* Returns the number of frames that could not be read. */
JNIEXPORT jlong JNICALL Java_com_example_ai_jni_AIJni_asyncRunAI(JNIEnv *env, jobject thiz) {
    if (g_listener == NULL) return -1;
    jclass clazz = (*env)->GetObjectClass(env, g_listener);
    jmethodID on_start = (*env)->GetMethodID(env, clazz, "onStart", "()V");
    jmethodID on_callback = (*env)->GetMethodID(env, clazz, "onCallback", "(III[FI)V");
    jmethodID on_stop = (*env)->GetMethodID(env, clazz, "onStop", "(J)V");
    int detection = strcmp(g_kind, "detector") == 0;
    FILE *raw = fopen(g_raw_path, "rb");
    unsigned char *frame = malloc(g_frame_bytes);
    float *values = malloc(sizeof(float) * (g_classes > 7 ? g_classes : 7));
    long errors = 0;
    (*env)->CallVoidMethod(env, g_listener, on_start);
    for (int index = 0; index < g_frames; index++) {
        int size = 0, code = 1;
        if (raw == NULL || fread(frame, 1, g_frame_bytes, raw) != (size_t) g_frame_bytes) {
            code = -1;
            errors++;
        } else {
            size = detection ? detect(frame, index, values) : classify(frame, g_width * g_height, values);
        }
        jfloatArray array = (*env)->NewFloatArray(env, size);
        (*env)->SetFloatArrayRegion(env, array, 0, size, values);
        (*env)->CallVoidMethod(env, g_listener, on_callback, code, detection ? TYPE_DETECTION : TYPE_CLASSIFICATION, index, array, size);
        (*env)->DeleteLocalRef(env, array);
        if ((*env)->ExceptionCheck(env)) break;
    }
    if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, g_listener, on_stop, (jlong) 0);
    free(values);
    free(frame);
    if (raw != NULL) fclose(raw);
    return errors;
}

JNIEXPORT void JNICALL Java_com_example_ai_jni_AIJni_asyncRelease(JNIEnv *env, jobject thiz) {
    if (g_listener != NULL) (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
}
