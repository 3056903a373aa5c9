/*
 * Stand-in for the native game libMerPeople: each native method of com.branotro.Application prints one line
 * with its name and arguments and records it in standin.Record; getUrlBase() returns the game server's URL
 * from the system property aquacity.game.url.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_branotro_Application_##name

static void text(JNIEnv *env, jstring s, char *out, size_t size)
{
	const char *c;
	if (s == NULL)
	{
		snprintf(out, size, "null");
		return;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void record(JNIEnv *env, const char *line)
{
	jclass cls = (*env)->FindClass(env, "standin/Record");
	jmethodID add = (*env)->GetStaticMethodID(env, cls, "add", "(Ljava/lang/String;Ljava/lang/String;)V");
	jstring who = (*env)->NewStringUTF(env, "native");
	jstring what = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticVoidMethod(env, cls, add, who, what);
}

#define B(b) ((b) ? "true" : "false")
#define BUF 4096

JNIEXPORT void JNICALL FN(nativeOnGeneratedPushNotifyServiceAPPID)(JNIEnv *env, jclass c, jstring id, jboolean valid)
{
	char a[BUF], line[BUF + 64];
	text(env, id, a, BUF);
	snprintf(line, sizeof line, "nativeOnGeneratedPushNotifyServiceAPPID(%s, %s)", a, B(valid));
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeUserLikesOurFBPage)(JNIEnv *env, jclass c)
{
	record(env, "nativeUserLikesOurFBPage()");
}

JNIEXPORT void JNICALL FN(nativeInvalidFBSession)(JNIEnv *env, jclass c)
{
	record(env, "nativeInvalidFBSession()");
}

JNIEXPORT void JNICALL FN(nativeLoginWithFacebookFail)(JNIEnv *env, jclass c)
{
	record(env, "nativeLoginWithFacebookFail()");
}

JNIEXPORT void JNICALL FN(nativeLoginWithFacebookSuccess)(JNIEnv *env, jclass c, jstring id, jstring mail, jstring gender, jstring name)
{
	char a[BUF], b[BUF], d[BUF], e[BUF], line[4 * BUF + 64];
	text(env, id, a, BUF);
	text(env, mail, b, BUF);
	text(env, gender, d, BUF);
	text(env, name, e, BUF);
	snprintf(line, sizeof line, "nativeLoginWithFacebookSuccess(%s, %s, %s, %s)", a, b, d, e);
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeConnectToFacebookResponse)(JNIEnv *env, jclass c, jstring id, jboolean success)
{
	char a[BUF], line[BUF + 64];
	text(env, id, a, BUF);
	snprintf(line, sizeof line, "nativeConnectToFacebookResponse(%s, %s)", a, B(success));
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeFindFBFriendsResponse)(JNIEnv *env, jclass c, jstring json, jboolean success)
{
	char a[BUF], line[BUF + 64];
	text(env, json, a, BUF);
	snprintf(line, sizeof line, "nativeFindFBFriendsResponse(%s, %s)", a, B(success));
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeNotifyPurchaseCanceled)(JNIEnv *env, jclass c)
{
	record(env, "nativeNotifyPurchaseCanceled()");
}

JNIEXPORT void JNICALL FN(nativeNotifyPurchaseEnded)(JNIEnv *env, jclass c, jboolean result, jint itemId, jstring notificationId, jint startId, jstring orderId)
{
	char a[BUF], b[BUF], line[2 * BUF + 64];
	text(env, notificationId, a, BUF);
	text(env, orderId, b, BUF);
	snprintf(line, sizeof line, "nativeNotifyPurchaseEnded(%s, %d, %s, %d, %s)", B(result), itemId, a, startId, b);
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeNotifyPurchaseRefunded)(JNIEnv *env, jclass c, jint itemId, jstring notificationId, jint startId, jstring orderId)
{
	char a[BUF], b[BUF], line[2 * BUF + 64];
	text(env, notificationId, a, BUF);
	text(env, orderId, b, BUF);
	snprintf(line, sizeof line, "nativeNotifyPurchaseRefunded(%d, %s, %d, %s)", itemId, a, startId, b);
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeOnScreenshotSavedIntoGalery)(JNIEnv *env, jclass c, jboolean success, jstring path, jstring error)
{
	char a[BUF], b[BUF], line[2 * BUF + 64];
	text(env, path, a, BUF);
	text(env, error, b, BUF);
	snprintf(line, sizeof line, "nativeOnScreenshotSavedIntoGalery(%s, %s, %s)", B(success), a, b);
	record(env, line);
}

JNIEXPORT void JNICALL FN(nativeTwitterFail)(JNIEnv *env, jclass c)
{
	record(env, "nativeTwitterFail()");
}

JNIEXPORT jstring JNICALL FN(getUrlBase)(JNIEnv *env, jclass c)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "aquacity.game.url"));
}
