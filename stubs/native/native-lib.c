/* Stand-in for native-lib, the app's JNI library that holds its hidden service credentials (not in the
 * sources). It holds none: every function returns an empty string, so that AuthenticateNative and
 * TimezoneNativeLocalSource load and run; the stand-in servers accept any credentials.
 * Built with gcc by build-tools/native-lib.sh into target/native/libnative-lib.so. */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

#define NATIVE_STRING(cls, name) \
    JNIEXPORT jstring JNICALL Java_dev_qt_hdl_calltimer_datasource_local_##cls##_##name(JNIEnv *env, jobject self) { \
        (void) self; \
        return empty(env); \
    }

NATIVE_STRING(AuthenticateNative, k1)
NATIVE_STRING(AuthenticateNative, k2)
NATIVE_STRING(AuthenticateNative, k3)
NATIVE_STRING(AuthenticateNative, k4)
NATIVE_STRING(AuthenticateNative, v2)
NATIVE_STRING(AuthenticateNative, v3)
NATIVE_STRING(AuthenticateNative, v4)
NATIVE_STRING(TimezoneNativeLocalSource, key)
