/*
 * Plain stand-in for the box's gesture controller library (libvideo_vgr_ctrl_jni), which drives
 * the gesture camera, a device that these machines lack. Each call prints one line to stderr.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_eltavan_hsvideoplayer_VgrCtrl_vgr_1start(JNIEnv *env, jobject self)
{
	fprintf(stderr, "vgr start\n");
}

JNIEXPORT void JNICALL Java_com_eltavan_hsvideoplayer_VgrCtrl_vgr_1stop(JNIEnv *env, jobject self)
{
	fprintf(stderr, "vgr stop\n");
}
