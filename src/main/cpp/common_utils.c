/*
 * common_utils: the native half of com.zallemex.commonutils.jni.CommonJni, the functions the app
 * calls.
 *
 * Scores: item scores (BID 1-4) are saved in memory; updateScore sums them into the scene scores
 * (SID 100 = items 1 + 2, SID 101 = items 3 + 4) and the total (SID 102 = 100 + 101) and writes
 * all of them to "ai_scores" in the folder initPaths names; getLastScore reads that file back;
 * resetScore clears the memory only.
 * Encryption: AES-128 in ECB mode with PKCS#7 padding under the project's own key, as Base64 text.
 * getSignSha1 is the signing certificate hash that a release build is checked against.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SCORE_SLOTS 103
#define BID_MIN 1
#define BID_MAX 4
#define SID_IMAGE_CLASSIFICATION 100
#define SID_OBJECT_DETECTION 101
#define SID_ALL 102

static char g_dir[1024];
static int g_scores[SCORE_SLOTS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static const uint8_t AES_KEY[16] = {'A', 'I', 'B', 'e', 'n', 'c', 'h', '-', 's', 'c', 'o', 'r', 'e', 'K', 'e', 'y'};

/* The release key's certificate hash is not part of this tree; no certificate here has this. */
static const char EXPECTED_SIGN_SHA1[] = "0000000000000000000000000000000000000000";

static void path_of(char *out, size_t size, const char *name) {
    snprintf(out, size, "%s/%s", g_dir, name);
}

JNIEXPORT void JNICALL Java_com_zallemex_commonutils_jni_CommonJni_initPaths(JNIEnv *env, jobject thiz, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    snprintf(g_dir, sizeof(g_dir), "%s", chars);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_zallemex_commonutils_jni_CommonJni_getLastScore(JNIEnv *env, jobject thiz) {
    char path[1100];
    pthread_mutex_lock(&g_lock);
    memset(g_scores, 0, sizeof(g_scores));
    path_of(path, sizeof(path), "ai_scores");
    FILE *file = fopen(path, "r");
    if (file != NULL) {
        int id, score;
        while (fscanf(file, "%d %d", &id, &score) == 2) {
            if (id >= 0 && id < SCORE_SLOTS) g_scores[id] = score;
        }
        fclose(file);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_zallemex_commonutils_jni_CommonJni_resetScore(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    memset(g_scores, 0, sizeof(g_scores));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_zallemex_commonutils_jni_CommonJni_saveScore(JNIEnv *env, jobject thiz, jobject context,
                                                                            jint bid, jint score) {
    if (bid < BID_MIN || bid > BID_MAX) return -1;
    pthread_mutex_lock(&g_lock);
    g_scores[bid] = score < 0 ? 0 : score;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallemex_commonutils_jni_CommonJni_updateScore(JNIEnv *env, jobject thiz, jobject context) {
    char path[1100];
    pthread_mutex_lock(&g_lock);
    g_scores[SID_IMAGE_CLASSIFICATION] = g_scores[1] + g_scores[2];
    g_scores[SID_OBJECT_DETECTION] = g_scores[3] + g_scores[4];
    g_scores[SID_ALL] = g_scores[SID_IMAGE_CLASSIFICATION] + g_scores[SID_OBJECT_DETECTION];
    path_of(path, sizeof(path), "ai_scores");
    FILE *file = fopen(path, "w");
    if (file != NULL) {
        for (int id = BID_MIN; id <= BID_MAX; id++) fprintf(file, "%d %d\n", id, g_scores[id]);
        for (int id = SID_IMAGE_CLASSIFICATION; id <= SID_ALL; id++) fprintf(file, "%d %d\n", id, g_scores[id]);
        fclose(file);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_zallemex_commonutils_jni_CommonJni_getScore(JNIEnv *env, jobject thiz, jobject context, jint id) {
    if (id < 0 || id >= SCORE_SLOTS) return 0;
    pthread_mutex_lock(&g_lock);
    int score = g_scores[id];
    pthread_mutex_unlock(&g_lock);
    return score;
}

/* A random id made once and kept in "uuid" beside the scores. */
JNIEXPORT jstring JNICALL Java_com_zallemex_commonutils_jni_CommonJni_getUUID(JNIEnv *env, jobject thiz, jobject context) {
    char path[1100], id[33] = {0};
    pthread_mutex_lock(&g_lock);
    path_of(path, sizeof(path), "uuid");
    FILE *file = fopen(path, "r");
    if (file == NULL || fscanf(file, "%32s", id) != 1 || strlen(id) != 32) {
        if (file != NULL) fclose(file);
        unsigned char random[16];
        FILE *source = fopen("/dev/urandom", "r");
        if (source == NULL || fread(random, 1, sizeof(random), source) != sizeof(random)) {
            if (source != NULL) fclose(source);
            pthread_mutex_unlock(&g_lock);
            return (*env)->NewStringUTF(env, "");
        }
        fclose(source);
        for (int i = 0; i < 16; i++) sprintf(id + i * 2, "%02x", random[i]);
        file = fopen(path, "w");
        if (file != NULL) fputs(id, file);
    }
    if (file != NULL) fclose(file);
    pthread_mutex_unlock(&g_lock);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL Java_com_zallemex_commonutils_jni_CommonJni_getSignSha1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, EXPECTED_SIGN_SHA1);
}

/* ---- AES-128 (FIPS-197) ---- */

static const uint8_t SBOX[256] = {
    0x63, 0x7c, 0x77, 0x7b, 0xf2, 0x6b, 0x6f, 0xc5, 0x30, 0x01, 0x67, 0x2b, 0xfe, 0xd7, 0xab, 0x76,
    0xca, 0x82, 0xc9, 0x7d, 0xfa, 0x59, 0x47, 0xf0, 0xad, 0xd4, 0xa2, 0xaf, 0x9c, 0xa4, 0x72, 0xc0,
    0xb7, 0xfd, 0x93, 0x26, 0x36, 0x3f, 0xf7, 0xcc, 0x34, 0xa5, 0xe5, 0xf1, 0x71, 0xd8, 0x31, 0x15,
    0x04, 0xc7, 0x23, 0xc3, 0x18, 0x96, 0x05, 0x9a, 0x07, 0x12, 0x80, 0xe2, 0xeb, 0x27, 0xb2, 0x75,
    0x09, 0x83, 0x2c, 0x1a, 0x1b, 0x6e, 0x5a, 0xa0, 0x52, 0x3b, 0xd6, 0xb3, 0x29, 0xe3, 0x2f, 0x84,
    0x53, 0xd1, 0x00, 0xed, 0x20, 0xfc, 0xb1, 0x5b, 0x6a, 0xcb, 0xbe, 0x39, 0x4a, 0x4c, 0x58, 0xcf,
    0xd0, 0xef, 0xaa, 0xfb, 0x43, 0x4d, 0x33, 0x85, 0x45, 0xf9, 0x02, 0x7f, 0x50, 0x3c, 0x9f, 0xa8,
    0x51, 0xa3, 0x40, 0x8f, 0x92, 0x9d, 0x38, 0xf5, 0xbc, 0xb6, 0xda, 0x21, 0x10, 0xff, 0xf3, 0xd2,
    0xcd, 0x0c, 0x13, 0xec, 0x5f, 0x97, 0x44, 0x17, 0xc4, 0xa7, 0x7e, 0x3d, 0x64, 0x5d, 0x19, 0x73,
    0x60, 0x81, 0x4f, 0xdc, 0x22, 0x2a, 0x90, 0x88, 0x46, 0xee, 0xb8, 0x14, 0xde, 0x5e, 0x0b, 0xdb,
    0xe0, 0x32, 0x3a, 0x0a, 0x49, 0x06, 0x24, 0x5c, 0xc2, 0xd3, 0xac, 0x62, 0x91, 0x95, 0xe4, 0x79,
    0xe7, 0xc8, 0x37, 0x6d, 0x8d, 0xd5, 0x4e, 0xa9, 0x6c, 0x56, 0xf4, 0xea, 0x65, 0x7a, 0xae, 0x08,
    0xba, 0x78, 0x25, 0x2e, 0x1c, 0xa6, 0xb4, 0xc6, 0xe8, 0xdd, 0x74, 0x1f, 0x4b, 0xbd, 0x8b, 0x8a,
    0x70, 0x3e, 0xb5, 0x66, 0x48, 0x03, 0xf6, 0x0e, 0x61, 0x35, 0x57, 0xb9, 0x86, 0xc1, 0x1d, 0x9e,
    0xe1, 0xf8, 0x98, 0x11, 0x69, 0xd9, 0x8e, 0x94, 0x9b, 0x1e, 0x87, 0xe9, 0xce, 0x55, 0x28, 0xdf,
    0x8c, 0xa1, 0x89, 0x0d, 0xbf, 0xe6, 0x42, 0x68, 0x41, 0x99, 0x2d, 0x0f, 0xb0, 0x54, 0xbb, 0x16};

static uint8_t INV_SBOX[256];
static uint8_t ROUND_KEYS[176];
static pthread_once_t g_aes_once = PTHREAD_ONCE_INIT;

static uint8_t xtime(uint8_t x) {
    return (uint8_t) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0));
}

static uint8_t mul(uint8_t a, uint8_t b) {
    uint8_t result = 0;
    while (b) {
        if (b & 1) result ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return result;
}

static void aes_init(void) {
    for (int i = 0; i < 256; i++) INV_SBOX[SBOX[i]] = (uint8_t) i;
    memcpy(ROUND_KEYS, AES_KEY, 16);
    uint8_t rcon = 1;
    for (int i = 16; i < 176; i += 4) {
        uint8_t t[4];
        memcpy(t, ROUND_KEYS + i - 4, 4);
        if (i % 16 == 0) {
            uint8_t first = t[0];
            t[0] = SBOX[t[1]] ^ rcon;
            t[1] = SBOX[t[2]];
            t[2] = SBOX[t[3]];
            t[3] = SBOX[first];
            rcon = xtime(rcon);
        }
        for (int j = 0; j < 4; j++) ROUND_KEYS[i + j] = ROUND_KEYS[i - 16 + j] ^ t[j];
    }
}

static void add_round_key(uint8_t *s, int round) {
    for (int i = 0; i < 16; i++) s[i] ^= ROUND_KEYS[round * 16 + i];
}

/* The state is column-major: byte r + 4c is row r of column c. */
static void shift_rows(uint8_t *s, int inverse) {
    uint8_t t[16];
    for (int c = 0; c < 4; c++) {
        for (int r = 0; r < 4; r++) {
            int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
            t[r + 4 * c] = s[r + 4 * from];
        }
    }
    memcpy(s, t, 16);
}

static void mix_columns(uint8_t *s, int inverse) {
    for (int c = 0; c < 4; c++) {
        uint8_t *col = s + 4 * c, a0 = col[0], a1 = col[1], a2 = col[2], a3 = col[3];
        if (inverse) {
            col[0] = mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9);
            col[1] = mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13);
            col[2] = mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11);
            col[3] = mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14);
        } else {
            col[0] = mul(a0, 2) ^ mul(a1, 3) ^ a2 ^ a3;
            col[1] = a0 ^ mul(a1, 2) ^ mul(a2, 3) ^ a3;
            col[2] = a0 ^ a1 ^ mul(a2, 2) ^ mul(a3, 3);
            col[3] = mul(a0, 3) ^ a1 ^ a2 ^ mul(a3, 2);
        }
    }
}

static void encrypt_block(uint8_t *s) {
    add_round_key(s, 0);
    for (int round = 1; round <= 10; round++) {
        for (int i = 0; i < 16; i++) s[i] = SBOX[s[i]];
        shift_rows(s, 0);
        if (round < 10) mix_columns(s, 0);
        add_round_key(s, round);
    }
}

static void decrypt_block(uint8_t *s) {
    add_round_key(s, 10);
    for (int round = 9; round >= 0; round--) {
        shift_rows(s, 1);
        for (int i = 0; i < 16; i++) s[i] = INV_SBOX[s[i]];
        add_round_key(s, round);
        if (round > 0) mix_columns(s, 1);
    }
}

/* ---- Base64 ---- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const uint8_t *in, size_t length) {
    char *out = malloc((length + 2) / 3 * 4 + 1), *p = out;
    for (size_t i = 0; i < length; i += 3) {
        uint32_t v = (uint32_t) in[i] << 16 | (i + 1 < length ? (uint32_t) in[i + 1] << 8 : 0) | (i + 2 < length ? in[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < length ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < length ? B64[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* Returns the byte count, or -1 when the text is not Base64. */
static long base64_decode(const char *in, uint8_t *out) {
    size_t length = strlen(in);
    if (length % 4 != 0) return -1;
    long n = 0;
    for (size_t i = 0; i < length; i += 4) {
        uint32_t v = 0;
        int pad = 0;
        for (int j = 0; j < 4; j++) {
            char c = in[i + j];
            const char *at = c ? strchr(B64, c) : NULL;
            if (c == '=' && i + 4 == length && j >= 2) {
                pad++;
                v <<= 6;
            } else if (at != NULL && pad == 0) {
                v = v << 6 | (uint32_t) (at - B64);
            } else {
                return -1;
            }
        }
        out[n++] = (uint8_t) (v >> 16);
        if (pad < 2) out[n++] = (uint8_t) (v >> 8);
        if (pad < 1) out[n++] = (uint8_t) v;
    }
    return n;
}

/* ---- text in and out as UTF-8 bytes ---- */

static jbyteArray utf8_bytes(JNIEnv *env, jstring text) {
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, const uint8_t *bytes, jsize length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string_class, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_zallemex_commonutils_jni_CommonJni_aesEncryptionString(JNIEnv *env, jobject thiz, jstring data) {
    if (data == NULL) return (*env)->NewStringUTF(env, "");
    pthread_once(&g_aes_once, aes_init);
    jbyteArray plain = utf8_bytes(env, data);
    jsize length = (*env)->GetArrayLength(env, plain);
    jsize padded = (length / 16 + 1) * 16;
    uint8_t *buffer = malloc(padded);
    (*env)->GetByteArrayRegion(env, plain, 0, length, (jbyte *) buffer);
    memset(buffer + length, padded - length, padded - length);
    for (jsize i = 0; i < padded; i += 16) encrypt_block(buffer + i);
    char *text = base64_encode(buffer, padded);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    free(buffer);
    return result;
}

/* Gives "" for an empty or null text and for any text that is not this key's cipher text. */
JNIEXPORT jstring JNICALL Java_com_zallemex_commonutils_jni_CommonJni_aesDecryptionString(JNIEnv *env, jobject thiz, jstring data) {
    if (data == NULL) return (*env)->NewStringUTF(env, "");
    pthread_once(&g_aes_once, aes_init);
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    uint8_t *buffer = malloc(strlen(text) / 4 * 3 + 3);
    long length = base64_decode(text, buffer);
    (*env)->ReleaseStringUTFChars(env, data, text);
    jstring result = NULL;
    if (length > 0 && length % 16 == 0) {
        for (long i = 0; i < length; i += 16) decrypt_block(buffer + i);
        uint8_t pad = buffer[length - 1];
        int valid = pad >= 1 && pad <= 16;
        for (int i = 1; valid && i <= pad; i++) valid = buffer[length - i] == pad;
        if (valid) result = utf8_string(env, buffer, (jsize) (length - pad));
    }
    free(buffer);
    return result != NULL ? result : (*env)->NewStringUTF(env, "");
}
