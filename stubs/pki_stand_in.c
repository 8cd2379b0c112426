/*
 * Stand-in for the native PKI library, which cannot be had: the JNI exports of all natives of
 * ug.daes.signature.service.SignatureServiceJNI. Each hands its call on to the static method of the
 * same name on the Java class PkiStandIn (stubs/PkiStandIn.java), which does the work.
 */
#include <jni.h>

#define RESULT "Lug/daes/signature/service/utils/Result;"

static jobject call(JNIEnv *env, const char *name, const char *sig, jstring body) {
	jclass standIn = (*env)->FindClass(env, "PkiStandIn");
	if (standIn == NULL) {
		return NULL;
	}
	jmethodID method = (*env)->GetStaticMethodID(env, standIn, name, sig);
	if (method == NULL) {
		return NULL;
	}
	return (*env)->CallStaticObjectMethod(env, standIn, method, body);
}

#define NATIVE(name) JNIEXPORT jobject JNICALL Java_ug_daes_signature_service_SignatureServiceJNI_##name( \
		JNIEnv *env, jclass cls, jstring body) { return call(env, #name, "(Ljava/lang/String;)" RESULT, body); }
#define NATIVE_NO_BODY(name) JNIEXPORT jobject JNICALL Java_ug_daes_signature_service_SignatureServiceJNI_##name( \
		JNIEnv *env, jclass cls) { return call(env, #name, "()" RESULT, NULL); }

NATIVE(initPKI)
NATIVE_NO_BODY(initPKINativeUtils)
NATIVE_NO_BODY(cleanupPKINativeUtils)
NATIVE(addChecksumToTransaction)
NATIVE(signPADES)
NATIVE(signXADES)
NATIVE(signCADES)
NATIVE(verifyPADES)
NATIVE(verifyXADES)
NATIVE(verifyCADES)
NATIVE(encryptData)
NATIVE(introspect)
NATIVE(createSecureWireData)
NATIVE(getSignatureImage)
NATIVE(generateQRData)
