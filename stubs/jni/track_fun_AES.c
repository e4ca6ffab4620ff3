/*
 * Stand-in for the native library track_fun_AES (not served here). BleByteUtil only loads it; the
 * key routines it calls live in aes-java (aes-java.c), so this library just declares its JNI version.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
