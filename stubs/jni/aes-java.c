/*
 * Stand-in for the native key library aes-java (not served here): the four key routines of
 * com.rendania.util.BleByteUtil. It pairs with the stand-in lock unit (stubs/java/standin/ble/LockUnit):
 * the unit sends a session key masked with a shared master key (0xA3 / 0xB3 replies); Key1/Key4
 * unmask it and keep it here, Key2/Key5 mask the next frame's block with the kept key. The masking
 * is a byte-wise XOR, so each call is repeatable and its output as long as its input.
 */
#include <jni.h>

static const unsigned char CTRL_MASTER[16] = { 'c','t','r','l','-','s','e','s','s','i','o','n','-','k','e','y' };
static const unsigned char PSWD_MASTER[16] = { 'p','s','w','d','-','s','e','s','s','i','o','n','-','k','e','y' };

static unsigned char ctrl_key[16]; /* control session (0xA3 -> 0xA4/0xA5/0xAD) */
static unsigned char pswd_key[16]; /* password session (0xB3 -> 0xB4/0xB5) */

static jbyteArray mask(JNIEnv *env, jbyteArray in, const unsigned char *key, unsigned char *keep)
{
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    jsize i;
    for (i = 0; i < n; i++) {
        dst[i] = (jbyte) (src[i] ^ key[i % 16]);
    }
    for (i = 0; keep != NULL && i < n && i < 16; i++) {
        keep[i] = (unsigned char) dst[i];
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_rendania_util_BleByteUtil_Key1Decryption(JNIEnv *env, jclass cls, jbyteArray in)
{
    return mask(env, in, CTRL_MASTER, ctrl_key);
}

JNIEXPORT jbyteArray JNICALL Java_com_rendania_util_BleByteUtil_Key2Encryption(JNIEnv *env, jclass cls, jbyteArray in)
{
    return mask(env, in, ctrl_key, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_com_rendania_util_BleByteUtil_Key4Decryption(JNIEnv *env, jclass cls, jbyteArray in)
{
    return mask(env, in, PSWD_MASTER, pswd_key);
}

JNIEXPORT jbyteArray JNICALL Java_com_rendania_util_BleByteUtil_Key5Encryption(JNIEnv *env, jclass cls, jbyteArray in)
{
    return mask(env, in, pswd_key, NULL);
}
