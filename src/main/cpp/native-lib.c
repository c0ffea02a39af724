/* native-lib: ServiceHelper's server addresses and token, read at run time from the Java system properties
 * pelberel.server (base address ending in "/", default "http://localhost:8080/") and pelberel.token (default ""). */
#include <jni.h>

static jstring property(JNIEnv *env, const char *key, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) return NULL;
    jstring name = (*env)->NewStringUTF(env, key);
    jstring def = (*env)->NewStringUTF(env, fallback);
    if (name == NULL || def == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, name, def);
}

static jstring server(JNIEnv *env) {
    return property(env, "pelberel.server", "http://localhost:8080/");
}

JNIEXPORT jstring JNICALL
Java_com_pelberel_appsio_serviceHalper_ServiceHelper_getPo(JNIEnv *env, jobject self) {
    return server(env);
}

JNIEXPORT jstring JNICALL
Java_com_pelberel_appsio_serviceHalper_ServiceHelper_getUpdateApi(JNIEnv *env, jobject self) {
    return server(env);
}

JNIEXPORT jstring JNICALL
Java_com_pelberel_appsio_serviceHalper_ServiceHelper_getPromo(JNIEnv *env, jobject self) {
    return server(env);
}

JNIEXPORT jstring JNICALL
Java_com_pelberel_appsio_serviceHalper_ServiceHelper_getPri(JNIEnv *env, jobject self) {
    jstring base = server(env);
    if (base == NULL) return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    if (string == NULL) return NULL;
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring page = (*env)->NewStringUTF(env, "extra/privacy.html");
    if (concat == NULL || page == NULL) return NULL;
    return (jstring) (*env)->CallObjectMethod(env, base, concat, page);
}

JNIEXPORT jstring JNICALL
Java_com_pelberel_appsio_serviceHalper_ServiceHelper_getT(JNIEnv *env, jobject self) {
    return property(env, "pelberel.token", "");
}
