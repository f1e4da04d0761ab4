/*
 * Stand-in for the plug-in SDK's native patch library, which no registry serves and whose Android
 * build cannot load here. The classes that load it (com.zenlavia.libmerge.common.MergeServeice,
 * org.synebex.plugin.PatchMerger) declare no native method of their own: the merge itself runs in
 * Java (org.synebex.plugin.ZlibUtil), so the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
