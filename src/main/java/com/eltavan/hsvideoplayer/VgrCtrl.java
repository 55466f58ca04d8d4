package com.eltavan.hsvideoplayer;

public class VgrCtrl {

	static {
		// Loaded once when the class initializes; native methods throw UnsatisfiedLinkError
		// without it.
		System.loadLibrary("video_vgr_ctrl_jni");
	}
	//start vgr
	native public void vgr_start();
	//stop vgr
	native public void vgr_stop();
}
