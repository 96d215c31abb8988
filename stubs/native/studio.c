/* Stand-in for the app's absent native library "studio" (com.app.free.studio.libs.Native): the licence and signature checks always refuse; the window values are plain ones. */
#include <jni.h>

#define FLAG_LAYOUT_IN_SCREEN 0x00000100
#define FLAG_FULLSCREEN       0x00000400
#define FLAG_SHOW_WHEN_LOCKED 0x00080000
#define PIXEL_FORMAT_TRANSLUCENT (-3)

/* '!' occurs in no hex or base64 hash, so no hash equals or starts with it. */
#define REFUSED_SIGN "!"

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getSign(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, REFUSED_SIGN);
}

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getHelp(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, REFUSED_SIGN);
}

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getTime(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, REFUSED_SIGN);
}

JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getType(JNIEnv *env, jobject obj, jobject context)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFlag1(JNIEnv *env, jobject obj, jobject context)
{
    return FLAG_FULLSCREEN | FLAG_LAYOUT_IN_SCREEN | FLAG_SHOW_WHEN_LOCKED;
}

JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFlag2(JNIEnv *env, jobject obj, jobject context)
{
    return FLAG_LAYOUT_IN_SCREEN | FLAG_SHOW_WHEN_LOCKED;
}

JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFormat(JNIEnv *env, jobject obj, jobject context)
{
    return PIXEL_FORMAT_TRANSLUCENT;
}
