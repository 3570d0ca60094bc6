/*
 * Connects FaceUnity beauty rendering to TRTC local video processing through one process-wide
 * object. bindVideoProcess lazily creates the shared TRTCCloud, preprocessor and data factory,
 * then registers videoFrameListener so each local frame passes through the preprocessor. Surface
 * callbacks rebind the factory's data when a surface appears and release FURenderer when it goes.
 * unbindVideoProcess clears the listener and releases the renderer but keeps the objects for the
 * next bind.
 */
package uts.sdk.modules.trtcFaceunity

import android.util.Log
import com.faceunity.nama.FURenderer
import com.faceunity.nama.data.FaceUnityDataFactory
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import io.dcloud.uts.UTSAndroid

/**
 * FaceUnity 美颜集成封装工具
 *
 * 封装 FaceUnity 相关逻辑：TRTCCloud 获取、GL 上下文处理、FaceUnity 渲染、
 * SurfaceView 生命周期管理。
 */
object FaceUnityKit {

    /**
     * 日志标签常量
     */
    @Suppress("ConstPropertyName")
    private const val TAG = "FaceUnityKit="

    /**
     * 预处理类，在绑定视频处理时才创建
     */
    var preprocessor: PreprocessorFaceUnity? = null

    /**
     * FaceUnity 数据工厂
     */
    var faceUnityDataFactory: FaceUnityDataFactory? = null

    /**
     * TRTCCloud 实例
     */
    private var trtcCloud: TRTCCloud? = null

    /**
     * 标记视频处理是否已绑定
     */
    @Volatile
    var videoProcessBound = false

    /**
     * 是否使用前置摄像头
     */
    var frontCamera: Boolean = true

    // ==================== 外部接口 ====================

    /**
     * 获取 TRTCCloud 单例实例
     * 自动从 UTSAndroid.appContext 获取上下文
     */
    fun getOrCreateTrtcCloud(): TRTCCloud? {
        // The cached instance is returned without reading the context again.
        if (trtcCloud != null) {
            return trtcCloud
        }
        // Nothing is cached when the context is missing, so a later call retries.
        val context = UTSAndroid.appContext ?: return null
        trtcCloud = TRTCCloud.sharedInstance(context)
        return trtcCloud
    }

    /**
     * 懒加载的视频帧监听器，处理 GL 上下文变化及逐帧美颜渲染
     */
    val videoFrameListener: TRTCCloudListener.TRTCVideoFrameListener by lazy {
        object : TRTCCloudListener.TRTCVideoFrameListener {
            override fun onGLContextCreated() {
                preprocessor?.onGLContextCreated()
            }

            override fun onProcessVideoFrame(srcFrame: TRTCCloudDef.TRTCVideoFrame?, dstFrame: TRTCCloudDef.TRTCVideoFrame?): Int {
                // A missing frame is reported as 0 without rendering.
                if (srcFrame == null || dstFrame == null) {
                    return 0
                }
                // Also 0 when no preprocessor exists.
                return preprocessor?.processBeauty(srcFrame, dstFrame) ?: 0
            }

            override fun onGLContextDestory() {
                preprocessor?.onGLContextDestroyed()
            }
        }
    }

    /**
     * 绑定视频处理监听，注册 TRTC 纹理处理 + FaceUnity 渲染 + SurfaceView 生命周期
     */
    fun bindVideoProcess() {
        val cloud = getOrCreateTrtcCloud()
        if (cloud == null) {
            Log.e(TAG, "bindVideoProcess: TRTCCloud is null")
            return
        }
        // Repeated binds reuse the existing preprocessor and factory; only the callbacks are
        // registered again.
        if (preprocessor == null) {
            preprocessor = PreprocessorFaceUnity()
        }
        if (faceUnityDataFactory == null) {
            faceUnityDataFactory = FaceUnityDataFactory(-1)
        }
        // Every bind turns rendering back on, even after setRenderEnable(false).
        preprocessor?.setRenderEnable(true)
        preprocessor?.setSurfaceListener(object : PreprocessorFaceUnity.SurfaceViewListener {
            override fun onSurfaceCreated() {
                // The FURenderer listener is cleared before the factory binds its data to the
                // current renderer.
                FURenderer.getInstance().bindListener(null)
                faceUnityDataFactory?.bindCurrentRenderer()
            }

            override fun onSurfaceDestroyed() {
                // A later onSurfaceCreated binds the data again.
                FURenderer.getInstance().release()
            }
        })
        // 像素格式 2（2D 纹理），缓冲类型 3（纹理）
        cloud.setLocalVideoProcessListener(
            2,
            3,
            videoFrameListener
        )
        videoProcessBound = true

        Log.d(TAG, "bindVideoProcess success")
    }

    /**
     * 解绑视频处理监听，释放 FaceUnity 渲染资源
     */
    fun unbindVideoProcess() {
        // If no instance exists yet, one is created just to clear the listener.
        val cloud = trtcCloud ?: getOrCreateTrtcCloud()
        cloud?.setLocalVideoProcessListener(
            2,
            3,
            null
        )
        // The preprocessor and factory stay assigned, so the next bind reuses them.
        preprocessor?.releaseFURender()
        videoProcessBound = false

        Log.d(TAG, "unbindVideoProcess")
    }

    /**
     * 启用/禁用 FaceUnity 渲染
     *
     * @param enabled 是否启用
     */
    fun setRenderEnable(enabled: Boolean) {
        // Has no effect before the first bind, while preprocessor is still null.
        preprocessor?.setRenderEnable(enabled)
    }
}
