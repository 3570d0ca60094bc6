/*
 * Applies FaceUnity beauty rendering to TRTC video frames from the SDK's OpenGL preprocessing
 * callbacks. processBeauty either passes the source texture through or renders it with FURenderer,
 * then writes a texture id into the destination frame. A listener hears onSurfaceCreated when the
 * GL context is created and again on the first rendered frame after a reset, and hears
 * onSurfaceDestroyed on release. isFirst, renderSwitch, oldOrientation and mSkipFrame hold state
 * between calls.
 */
package uts.sdk.modules.trtcFaceunity

import com.faceunity.core.faceunity.FUAIKit
import com.faceunity.core.faceunity.FURenderKit
import com.faceunity.nama.FUConfig
import com.faceunity.nama.FURenderer
import com.tencent.trtc.TRTCCloudDef

class PreprocessorFaceUnity {
    private var mSurfaceViewListener: SurfaceViewListener? = null

    // orientation数据，上一帧的方向
    private var oldOrientation: Int = 0

    //渲染类
    private val mFURenderer: FURenderer = FURenderer.getInstance()
    
    //默认为开启美颜渲染
    private var renderSwitch: Boolean = true

    //方向变化后需要跳过的帧数
    private var mSkipFrame: Int = 5

    /**
     * Set to true on GL context creation and on release, so the next rendered frame calls
     * onSurfaceCreated again.
     */
    private var isFirst: Boolean = true

    // TRTC 预处理接口，用于定制第三方美颜算法
    fun onGLContextCreated() {
        isFirst = true
        this.mSurfaceViewListener?.onSurfaceCreated()
    }

    /**
     * Always returns 0, and the result is passed only through dstFrame.texture.textureId.
     */
    fun processBeauty(srcFrame: TRTCCloudDef.TRTCVideoFrame, dstFrame: TRTCCloudDef.TRTCVideoFrame): Int {
        // With rendering off, the source texture is forwarded untouched and no FaceUnity call is
        // made.
        if (!renderSwitch) {
            dstFrame.texture.textureId = srcFrame.texture.textureId
            return 0
        }
        if (isFirst) {
            isFirst = false
            this.mSurfaceViewListener?.onSurfaceCreated()
        }
        if (FUConfig.DEVICE_LEVEL > 1) { // 设备等级较高时根据人脸的信心分数切换磨皮模式
            checkFaceNum()
        }
        // A change in rotation clears the FaceUnity cached resources and restarts the skip count.
        if (oldOrientation != srcFrame.rotation) {
            FURenderKit.getInstance().clearCacheResource()
            oldOrientation = srcFrame.rotation
            mSkipFrame = 5
        }

        //设置图像旋转角度
        mFURenderer.setInputOrientation(srcFrame.rotation)
        //单输入接口，可以不用创建输出纹理
        val dstTexId = mFURenderer.onDrawFrameSingleInput(
                srcFrame.texture.textureId,
                srcFrame.width,
                srcFrame.height
        )

        //方向变化后跳过若干帧，直接输出原纹理
        if (mSkipFrame-- > 0) {
            dstFrame.texture.textureId = srcFrame.texture.textureId
            return 0
        }
        dstFrame.texture.textureId = dstTexId
        return 0
    }

    // TRTC 预处理接口，SDK 内部 OpenGL 环境销毁时触发，此处销毁 OpenGL 相关资源
    fun onGLContextDestroyed() {
        this.releaseFURender()
    }

    // MARK: - 内部调用函数
    //控制美颜渲染的开启和关闭
    fun setRenderEnable(enabled: Boolean) {
        this.renderSwitch = enabled
    }

    // MARK: - Baseface - 销毁 Faceunity 相关的资源
    fun releaseFURender() {
        // Rendering stays off until setRenderEnable(true) is called again.
        this.isFirst = true
        this.renderSwitch = false
        this.mSurfaceViewListener?.onSurfaceDestroyed()
    }

    // Baseface - 设置 SurfaceViewListener
    fun setSurfaceListener(listener: SurfaceViewListener?) {
        mSurfaceViewListener = listener
    }

    // 根据检测到人脸的信心分数调整磨皮模式
    private fun checkFaceNum() {
        // Called with 0. A score of 0.95 or above selects blur type 3 with the mask on, otherwise
        // type 2 with the mask off. Each write happens only when the type differs.
        val score = FUAIKit.getInstance().getFaceProcessorGetConfidenceScore(0)
        val faceBeauty = FURenderKit.getInstance().faceBeauty
        if (faceBeauty != null) {
            // 根据人脸的信心分数动态切换是否开启高精度模式
            if (score >= 0.95f) {
                if (faceBeauty.blurType != 3) {
                    faceBeauty.blurType = 3
                    faceBeauty.enableBlurUseMask = true
                }
            } else {
                if (faceBeauty.blurType != 2) {
                    faceBeauty.blurType = 2
                    faceBeauty.enableBlurUseMask = false
                }
            }
        }
    }

    interface SurfaceViewListener {
        fun onSurfaceCreated()
        fun onSurfaceDestroyed()
    }

}
