/*
 * Stand-in for the game engine (libmain): a plain engine with no game in it. It implements every
 * native method that com.kd.bridge declares, keeps the little state that the Java side reads back
 * (screen size, main window, frames, pending events, close request), and reports each call through
 * android.util.Log with the tag "KDEngine", one line with the method and its arguments.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int screen_width, screen_height;
static jobject main_window;
static int has_surface, swap_count, events_pending, close_requested;

static void report(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "KDEngine");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Reports "name text" where text is a Java string (null prints as null). */
static void report_string(JNIEnv *env, const char *format, jstring value, int number)
{
    char line[4096];
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(line, sizeof line, format, text ? text : "null", number);
    if (text)
        (*env)->ReleaseStringUTFChars(env, value, text);
    report(env, line);
}

static void report_ints(JNIEnv *env, const char *format, int a, int b, int c)
{
    char line[256];
    snprintf(line, sizeof line, format, a, b, c);
    report(env, line);
}

/* -- KDNativeContext -- */

JNIEXPORT jint JNICALL Java_com_kd_bridge_KDNativeContext_kdPutenvNative(JNIEnv *env, jobject self, jstring str)
{
    const char *text = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(text);
    char *value = strchr(copy, '=');
    int result = -1;
    if (value)
    {
        *value++ = 0;
        result = setenv(copy, value, 1);
    }
    free(copy);
    (*env)->ReleaseStringUTFChars(env, str, text);
    report_string(env, "kdPutenvNative %s", str, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeContext_kdInitNative(JNIEnv *env, jobject self, jint sw, jint sh, jint dpi, jstring debugID)
{
    char format[64];
    screen_width = sw;
    screen_height = sh;
    snprintf(format, sizeof format, "kdInitNative %dx%d dpi %d debugID %%s", sw, sh, dpi);
    report_string(env, format, debugID, 0);
}

JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeContext_kdMainNative(JNIEnv *env, jobject self, jobjectArray cmdLine)
{
    char line[1024] = "kdMainNative";
    jsize i, count = cmdLine ? (*env)->GetArrayLength(env, cmdLine) : 0;
    for (i = 0; i < count; i++)
    {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, cmdLine, i);
        const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
        strncat(line, " ", sizeof line - strlen(line) - 1);
        strncat(line, text, sizeof line - strlen(line) - 1);
        (*env)->ReleaseStringUTFChars(env, arg, text);
        (*env)->DeleteLocalRef(env, arg);
    }
    report(env, line);

    if (main_window == NULL && !close_requested)
    {
        /* First run: create the main window through the context and realize it. */
        jclass context = (*env)->GetObjectClass(env, self);
        jmethodID create = (*env)->GetMethodID(env, context, "kdCreateWindow", "(I)Lcom/kd/bridge/KDNativeWindow;");
        jobject window = (*env)->CallObjectMethod(env, self, create, 1);
        jclass windowClass = (*env)->GetObjectClass(env, window);
        jmethodID realize = (*env)->GetMethodID(env, windowClass, "realize", "()Landroid/view/Surface;");
        main_window = (*env)->NewGlobalRef(env, window);
        (*env)->CallObjectMethod(env, window, realize);
        report_ints(env, "main window 1 created and realized for %dx%d", screen_width, screen_height, 0);
    }
    if (has_surface)
        swap_count++;
    events_pending = 0;
    return close_requested ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_kd_bridge_KDNativeContext_kdEventsPendingNative(JNIEnv *env, jobject self)
{
    report_ints(env, "kdEventsPendingNative %d", events_pending, 0, 0);
    return events_pending;
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeContext_kdPauseNative(JNIEnv *env, jobject self)
{
    report(env, "kdPauseNative");
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeContext_kdResumeNative(JNIEnv *env, jobject self)
{
    report(env, "kdResumeNative");
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeContext_kdShowMessageNative(JNIEnv *env, jobject self, jint result)
{
    report_ints(env, "kdShowMessageNative %d", result, 0, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeContext_kdShutdownNative(JNIEnv *env, jobject self)
{
    report(env, "kdShutdownNative");
    /* The next context starts a fresh engine. */
    if (main_window)
        (*env)->DeleteGlobalRef(env, main_window);
    main_window = NULL;
    has_surface = swap_count = events_pending = close_requested = 0;
}

/* -- KDNativeWindow -- */

JNIEXPORT jint JNICALL Java_com_kd_bridge_KDNativeWindow_kdGetSwapCountNative(JNIEnv *env, jclass cls, jint handle)
{
    report_ints(env, "kdGetSwapCountNative %d -> %d", handle, swap_count, 0);
    return swap_count;
}

JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandleCharEventNative(JNIEnv *env, jclass cls, jint handle, jint unicodeChar)
{
    events_pending++;
    report_ints(env, "kdHandleCharEventNative %d %d", handle, unicodeChar, 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandleCloseNative(JNIEnv *env, jclass cls, jint handle)
{
    close_requested = 1;
    report_ints(env, "kdHandleCloseNative %d", handle, 0, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandleFocusChangeNative(JNIEnv *env, jclass cls, jint handle, jboolean hasFocus)
{
    events_pending++;
    report_ints(env, "kdHandleFocusChangeNative %d %d", handle, hasFocus, 0);
}

JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandleKeyEventNative(JNIEnv *env, jclass cls, jint handle, jint action, jint keyCode)
{
    events_pending++;
    report_ints(env, "kdHandleKeyEventNative %d %d %d", handle, action, keyCode);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandlePointerEventNative(JNIEnv *env, jclass cls, jint handle, jint pointerId, jint action, jfloat x, jfloat y)
{
    char line[128];
    events_pending++;
    snprintf(line, sizeof line, "kdHandlePointerEventNative %d %d %d %.1f %.1f", handle, pointerId, action, x, y);
    report(env, line);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWindow_kdHandleSurfaceReadyNative(JNIEnv *env, jclass cls, jint handle, jobject surface)
{
    has_surface = surface != NULL;
    swap_count = 0;
    report_ints(env, has_surface ? "kdHandleSurfaceReadyNative %d surface" : "kdHandleSurfaceReadyNative %d null", handle, 0, 0);
}

/* -- KDNativeStore -- */

JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeStore_kdStoreEndPurchase(JNIEnv *env, jclass cls, jint handle, jstring product, jint result)
{
    char format[64];
    snprintf(format, sizeof format, "kdStoreEndPurchase %d %%s %%d", handle);
    report_string(env, format, product, result);
    return JNI_TRUE;
}

/* -- KDNativeFacebook -- */

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeFacebook_kdFacebookEndDialog(JNIEnv *env, jclass cls, jint instance, jint result)
{
    report_ints(env, "kdFacebookEndDialog %d %d", instance, result, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeFacebook_kdFacebookEndLogin(JNIEnv *env, jclass cls, jint instance, jint result)
{
    report_ints(env, "kdFacebookEndLogin %d %d", instance, result, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeFacebook_kdFacebookEndLogout(JNIEnv *env, jclass cls, jint instance, jint result)
{
    report_ints(env, "kdFacebookEndLogout %d %d", instance, result, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeFacebook_kdFacebookEndUpload(JNIEnv *env, jclass cls, jint instance, jint result)
{
    report_ints(env, "kdFacebookEndUpload %d %d", instance, result, 0);
}

/* -- KDNativeWebWindow -- */

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWebWindow_kdHandlePageFinished(JNIEnv *env, jclass cls, jint handle)
{
    report_ints(env, "kdHandlePageFinished %d", handle, 0, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWebWindow_kdHandlePageStarted(JNIEnv *env, jclass cls, jint handle)
{
    report_ints(env, "kdHandlePageStarted %d", handle, 0, 0);
}

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeWebWindow_kdHandleReceivedError(JNIEnv *env, jclass cls, jint handle)
{
    report_ints(env, "kdHandleReceivedError %d", handle, 0, 0);
}

/* False lets the web window load the link itself. */
JNIEXPORT jboolean JNICALL Java_com_kd_bridge_KDNativeWebWindow_kdHandleUrlLoad(JNIEnv *env, jclass cls, jint handle, jstring url)
{
    char format[64];
    snprintf(format, sizeof format, "kdHandleUrlLoad %d %%s", handle);
    report_string(env, format, url, 0);
    return JNI_FALSE;
}

/* -- KDNativeVideoWindow -- */

JNIEXPORT void JNICALL Java_com_kd_bridge_KDNativeVideoWindow_kdHandlePlaybackFinished(JNIEnv *env, jclass cls, jint handle)
{
    report_ints(env, "kdHandlePlaybackFinished %d", handle, 0, 0);
}
