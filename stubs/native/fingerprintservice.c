/* Stands in for the fingerprint library libfingerprintservice: a short text fingerprint of the PCM. */
#include <jni.h>
#include <stdio.h>

#define SAMPLE_RATE 8000
#define SILENT_RMS 100
#define NO_ERROR 0
#define INTERNAL_ERROR 7
#define CANCELED_BY_USER 10

static volatile int cancelled;

/*
 * Writes "FPX1 freq=<Hz> silent=<0|1>" for 16-bit little-endian mono PCM at 8000 Hz: the
 * frequency is estimated from the zero crossings, and silent means an RMS below SILENT_RMS.
 */
JNIEXPORT jint JNICALL Java_com_sonyericsson_ia_comp_fingerprintservice_fpx_FPXLib_getFingerPrint(
        JNIEnv *env, jobject lib, jbyteArray pcm, jstring path)
{
    jsize n = (*env)->GetArrayLength(env, pcm) / 2;
    jbyte *b;
    double squares = 0;
    long crossings = 0;
    int prev = 0;
    jsize i;
    const char *name;
    FILE *f;

    cancelled = 0;
    b = (*env)->GetByteArrayElements(env, pcm, NULL);
    for (i = 0; i < n && !cancelled; i++) {
        int s = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] & 0xff) << 8);
        squares += (double) s * s;
        if (i > 0 && (s < 0) != (prev < 0)) {
            crossings++;
        }
        prev = s;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
    if (cancelled) {
        return CANCELED_BY_USER;
    }
    name = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(name, "w");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL) {
        return INTERNAL_ERROR;
    }
    fprintf(f, "FPX1 freq=%ld silent=%d\n", n > 0 ? (crossings * SAMPLE_RATE + n) / (2L * n) : 0L,
            squares < (double) SILENT_RMS * SILENT_RMS * n || n == 0);
    fclose(f);
    return NO_ERROR;
}

/* Makes a running getFingerPrint return CANCELED_BY_USER. */
JNIEXPORT void JNICALL Java_com_sonyericsson_ia_comp_fingerprintservice_fpx_FPXLib_cancelFingerPrint(
        JNIEnv *env, jobject lib)
{
    cancelled = 1;
}
