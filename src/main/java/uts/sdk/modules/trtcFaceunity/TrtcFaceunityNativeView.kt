/*
 * Hosts the FaceUnity control panel by attaching it to the bottom of the current Activity's root
 * view, while this view itself stays hidden. showView, hiddenView and release make their view
 * changes on the UI thread. The panel is created lazily and bound once to
 * FaceUnityKit.faceUnityDataFactory. A bind is tried after construction and again on every
 * showView, since the factory may still be null.
 */
package uts.sdk.modules.trtcFaceunity

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.faceunity.nama.ui.FaceUnityView

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

class TrtcFaceunityNativeView : FrameLayout {
	// MARK: - 属性
	// 事件回调
	var onEmit: ((String, UTSJSONObject?) -> Unit)? = null
	private var showing = false
	/**
	 * Set after the first successful bind, so the data factory is bound at most once.
	 */
	private var bound = false
	
	// MARK: - SDK实例
	//控制面板View，首次使用时创建
	private val faceUnityView by lazy {FaceUnityView(resolveActivityContext())}
	
	// MARK: - 私有方法
	private fun resolveActivityContext(): Context {
		return UTSAndroid.getUniActivity() ?: context
	}
	
	private fun activityRootView(): ViewGroup? {
		// Prefers the uni activity and falls back to this view's context if that is an Activity,
		// else returns null. It uses the content frame if that is a ViewGroup, otherwise the decor
		// view.
		val activity = UTSAndroid.getUniActivity() ?: (context as? Activity) ?: return null
		val content = activity.findViewById<View>(android.R.id.content)
		return (content as? ViewGroup)
			?: (activity.window?.decorView as? ViewGroup)
	}
	
	private fun tryBindDataFactory() {
		val factory = FaceUnityKit.faceUnityDataFactory
		if (factory != null && !bound) {
			faceUnityView.bindDataFactory(factory)
			bound = true
		}
	}
	
	// MARK: - 公共方法
	fun showView() {
		runOnUIThread {
			tryBindDataFactory()
			// 用Activity根布局做宿主
			val root = activityRootView() ?: return@runOnUIThread
			// 保证唯一既有父视图则移除
			(faceUnityView.parent as? ViewGroup)?.removeView(faceUnityView)
			
			// 使用锚点布局，将其固定在底部
			val lp = LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM
			)
			root.addView(faceUnityView, lp)
			faceUnityView.visibility = VISIBLE
			faceUnityView.bringToFront()
			showing = true
		}
	}
	
	fun hiddenView() {
		runOnUIThread {
			(faceUnityView.parent as? ViewGroup)?.removeView(faceUnityView)
			// 不销毁，仅从父视图移除
			showing = false
		}
	}
	
	
	fun release() {
		runOnUIThread {
			//移除出视图
			(faceUnityView.parent as? ViewGroup)?.removeView(faceUnityView)
			showing = false
		}
		// Runs at once on the calling thread, not in the posted block, and also turns FaceUnity
		// rendering off.
		FaceUnityKit.preprocessor?.releaseFURender()

	
	}
	
	// MARK: - 生命周期
	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		// 默认隐藏
		this.visibility = GONE
		// post 到UI线程做一次尝试绑定（线程切换）
		post { tryBindDataFactory() }
	}
	override fun onDetachedFromWindow() {
		if (showing) {
			(faceUnityView.parent as? ViewGroup)?.removeView(faceUnityView)
			// 不销毁，仅从父视图移除
			showing = false
		}
		super.onDetachedFromWindow()
	}
	
	// MARK: - 事件发射
	private fun runOnUIThread(block: () -> Unit) {
		// Uses the uni activity's runOnUiThread when one exists, otherwise posts to this view's
		// message queue.
		UTSAndroid.getUniActivity()?.let {
			it.runOnUiThread { block() }
			return
		}
		post { block() }
	}
	
	private fun sendEvent(event: String, data: Map<String, Any?>?) {
		runOnUIThread { onEmit?.invoke(event, data?.toJSON()) }
	}
	
	private fun fireEvent(event: String, data: Map<String, Any?>? = null) {
		sendEvent(event, data)
	}
}
