/*
 * Stand-in for the ZPhotoEngine native image-filter library, which no registry serves and whose
 * Android build cannot load here. com.example.zphotoengine.imageprocess.ZPhotoEngine keeps its
 * native methods; this library gives them a body: the filters leave the picture as it is.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_example_zphotoengine_imageprocess_ZPhotoEngine_native_1XIUSDK_1Filter(JNIEnv *env, jclass cls,
		jobject bitmap, jint filterId) {
}

JNIEXPORT jint JNICALL
Java_com_example_zphotoengine_imageprocess_ZPhotoEngine_XIUSDK_1Filter(JNIEnv *env, jclass cls,
		jbyteArray data, jint w, jint h, jint stride, jint filterId) {
	return 0;
}
