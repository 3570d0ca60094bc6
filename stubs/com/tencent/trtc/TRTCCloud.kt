// Stand-in for the maker's RTC cloud (a camera and video pipeline, not rebuilt). The camera's part
// hands each local frame to deliverLocalVideoFrame, which passes it through the registered
// process listener as the real pipeline would.
package com.tencent.trtc

import android.content.Context

class TRTCCloud private constructor() {
	private var videoFrameListener: TRTCCloudListener.TRTCVideoFrameListener? = null
	private var glContextCreated = false

	/**
	 * onGLContextDestory is never called here, even when the listener is replaced, unlike TRTC,
	 * which calls it when its GL context ends.
	 */
	fun setLocalVideoProcessListener(pixelFormat: Int, bufferType: Int, listener: TRTCCloudListener.TRTCVideoFrameListener?): Int {
		videoFrameListener = listener
		glContextCreated = false
		return 0
	}

	/** The camera's entry point: returns the frame that goes on to the encoder. */
	fun deliverLocalVideoFrame(srcFrame: TRTCCloudDef.TRTCVideoFrame): TRTCCloudDef.TRTCVideoFrame {
		val listener = videoFrameListener ?: return srcFrame
		if (!glContextCreated) {
			glContextCreated = true
			listener.onGLContextCreated()
		}
		val dstFrame = TRTCCloudDef.TRTCVideoFrame().apply {
			width = srcFrame.width
			height = srcFrame.height
			rotation = srcFrame.rotation
		}
		listener.onProcessVideoFrame(srcFrame, dstFrame)
		return dstFrame
	}

	companion object {
		private var instance: TRTCCloud? = null

		@JvmStatic
		@Synchronized
		fun sharedInstance(context: Context): TRTCCloud = instance ?: TRTCCloud().also { instance = it }
	}
}
