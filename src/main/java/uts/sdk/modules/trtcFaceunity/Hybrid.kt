/*
 * Bridges script calls to the FaceUnity beauty SDK and reports results as JSON objects of the form
 * {code, data}, where code is 0 on success and -1 on failure. initSdk checks and Base64-decodes
 * the auth package, then runs FURenderer setup on a new thread and reports the outcome through its
 * callback. Binding, render switching and camera facing are passed on to FaceUnityKit. Its
 * faceUnityDataFactory is the shared state that getFaceunityData reads and setFaceunityData
 * writes, and both do nothing useful while it is null.
 */
package uts.sdk.modules.trtcFaceunity

import android.util.Base64
import android.util.Log
import com.faceunity.core.callback.OperateCallback
import com.faceunity.core.enumeration.FUInputTextureEnum
import com.faceunity.nama.FUConfig
import com.faceunity.nama.FURenderer
import com.faceunity.nama.utils.FuDeviceUtils
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

/**
 * 将 Map 包装为 UTSJSONObject
 */
fun <K, V> Map<K, V>.toJSON(): UTSJSONObject {
	// Used both for nested values and for the outer result, as getFaceunityData wraps its data map
	// and then the map that holds it.
	return UTSJSONObject(this)
}

object Hybrid {

	private val TAG = "TrtcFaceunityHybrid"

	/**
	 * 公共：有 Activity 时在主线程执行回调，否则直接执行
	 */
	private fun runOnUIThread(block: () -> Unit) {
		val activity = UTSAndroid.getUniActivity()
		// Without an activity the block runs on the caller's thread, so the setup callbacks in
		// initSdk would then reach the caller on the worker thread.
		if (activity != null) {
			activity.runOnUiThread {
				block()
			}
		} else {
			block()
		}
	}

	/**
	 * 初始化 FaceUnity
	 */
	fun initSdk(
		authBase64: String?,
		callback: (UTSJSONObject) -> Unit,
	) {
		// Both null and "" are rejected before decoding; each early failure returns {code:-1,
		// data:{errCode:-1, errMsg}} and then stops, so the callback fires once per call.
		if (authBase64.isNullOrEmpty()) {
			runOnUIThread {
				callback(
					mapOf(
						"code" to -1,
						"data" to mapOf(
							"errCode" to -1,
							"errMsg" to "authBase64 is required",
						)
					).toJSON(),
				)
			}
			return
		}

		// Android's Base64.decode throws IllegalArgumentException on malformed input; the
		// exception message is passed on, with a fixed text when it has none.
		val authPackage = try {
			Base64.decode(authBase64, Base64.DEFAULT)
		} catch (e: Exception) {
			runOnUIThread {
				callback(
					mapOf(
						"code" to -1,
						"data" to mapOf(
							"errCode" to -1,
							"errMsg" to (e.message ?: "invalid authBase64"),
						)
					).toJSON(),
				)
			}
			return
		}

		// Checked only after decoding, so a bad auth string is reported before a missing context.
		val appContext = UTSAndroid.getAppContext()
		if (appContext == null) {
			runOnUIThread {
				callback(
					mapOf(
						"code" to -1,
						"data" to mapOf(
							"errCode" to -1,
							"errMsg" to "app context is null",
						)
					).toJSON(),
				)
			}
			return
		}

		// Set on the calling thread before setup starts.
		FUConfig.DEVICE_LEVEL = FuDeviceUtils.judgeDeviceLevel(true)
		// 异步 setup，完成后通过回调通知 uni-app 侧
		Thread {
			// setup runs on a plain new thread so initSdk returns at once; every call starts
			// another thread and runs setup again.
			FURenderer.getInstance().setup(appContext, authPackage, object : OperateCallback {
				override fun onFail(errCode: Int, errMsg: String) {
					Log.e(TAG, "initSdk fail: $errCode $errMsg")
					runOnUIThread {
						callback(
							mapOf(
								"code" to -1,
								"data" to mapOf(
									"errCode" to errCode,
									"errMsg" to errMsg,
								)
							).toJSON(),
						)
					}
				}

				override fun onSuccess(code: Int, msg: String) {
					// The input texture type is set before the success callback fires, so a caller
					// that binds video processing on success finds it already set; the SDK's own
					// code and msg go under data.
					FURenderer.getInstance()
						.setInputTextureType(FUInputTextureEnum.FU_ADM_FLAG_COMMON_TEXTURE)
					Log.d(TAG, "initSdk success: $code $msg")
					runOnUIThread {
						callback(
							mapOf(
								"code" to 0,
								"data" to mapOf(
									"code" to code,
									"msg" to msg,
								)
							).toJSON(),
						)
					}
				}
			})
		}.start()
	}

	/**
	 * 绑定 FaceUnity 视频处理
	 */
	fun bindVideoProcess() {
		FaceUnityKit.bindVideoProcess()
	}

	/**
	 * 解除 FaceUnity 视频处理绑定
	 */
	fun unbindVideoProcess() {
		FaceUnityKit.unbindVideoProcess()
	}

	/**
	 * 全局开启美颜 / 禁用美颜
	 */
	fun setRenderEnable(enabled: Boolean) {
		FaceUnityKit.setRenderEnable(enabled)
	}

	/**
	 * 设置输入纹理类型（当前不做处理）
	 */
	fun setInputTextureType(type: Int) {
	}

	/**
	 * 设置是否为前置摄像头
	 */
	fun setFrontCamera(isFront: Boolean) {
		FaceUnityKit.frontCamera = isFront
	}

	/**
	 * 获取当前 FaceUnity 相关参数，一次性返回
	 */
	fun getFaceunityData(callback: (UTSJSONObject) -> Unit) {
		val factory = FaceUnityKit.faceUnityDataFactory
		// Unlike initSdk, this callback runs synchronously on the caller's thread, and the failure
		// result has no data key.
		if (factory == null) {
			callback(mapOf("code" to -1).toJSON())
			return
		}

		val faceBeautyFactory = factory.mFaceBeautyAndFilterDataFactory
		val propDataFactory = factory.mPropDataFactory
		val makeupDataFactory = factory.mMakeupDataFactory
		val bodyBeautyFactory = factory.mBodyBeautyDataFactory

		// skin, shape, body and prop are always filled; filter and makeup are added only when
		// their stored index is valid. Each strength is read through getParamIntensity by key
		// rather than from the bean.
		val data: MutableMap<String, Any?> = mutableMapOf()
		// 美肤
		data["skin"] = faceBeautyFactory.getSkinBeauty().map { bean ->
			mapOf(
				"key" to bean.key,
				"value" to faceBeautyFactory.getParamIntensity(bean.key)
			)
		}
		// 美型
		data["shape"] = faceBeautyFactory.getShapeBeauty().map { bean ->
			mapOf(
				"key" to bean.key,
				"value" to faceBeautyFactory.getParamIntensity(bean.key)
			)
		}
		// An index outside the filter list (-1, or one stored past the end by setFaceunityData)
		// means nothing is selected, so the filter key is left out; makeup below works the same way.
		if (faceBeautyFactory.currentFilterIndex in faceBeautyFactory.getBeautyFilters().indices) {
			// 滤镜
			val filterBean = faceBeautyFactory.getBeautyFilters()[faceBeautyFactory.currentFilterIndex]
			data["filter"] = mapOf(
				"currentFilterIndex" to faceBeautyFactory.currentFilterIndex,
				"value" to filterBean.getIntensity(),
			)
		}
		// 身体美型
		data["body"] = bodyBeautyFactory.getBodyBeautyParam().map { bean ->
			mapOf(
				"key" to bean.key,
				"value" to bodyBeautyFactory.getParamIntensity(bean.key)
			)
		}
		// 道具
		data["prop"] = mapOf(
			"currentPropIndex" to propDataFactory.getCurrentPropIndex()
		)
		if (makeupDataFactory.currentCombinationIndex in makeupDataFactory.getMakeupCombinations().indices) {
			// 美妆
			val makeupBean = makeupDataFactory.getMakeupCombinations()[makeupDataFactory.currentCombinationIndex]
			data["makeup"] = mapOf(
				"currentCombinationIndex" to makeupDataFactory.currentCombinationIndex,
				"value" to makeupBean.getIntensity(),
			)
		}

		// data is wrapped as its own JSON object so the Index wrapper can read it back with
		// getJSON("data").
		callback(
			mapOf(
				"code" to 0,
				"data" to data.toJSON(),
			).toJSON(),
		)
	}

	/**
	 * 设置 FaceUnity 效果数据
	 *
	 * @param data JSON 对象：
	 * - type: "filter" | "makeup" | "body" | "skin" | "shape" | "prop"
	 * - 其余字段根据 type 不同而不同
	 */
	fun setFaceunityData(
		data: UTSJSONObject,
	) {
		// A missing type or a null factory makes the call a silent no-op, and no result is
		// reported.
		val type = data.getString("type") ?: return
		val factory = FaceUnityKit.faceUnityDataFactory
		if (factory == null) {
			return
		}
		val faceBeautyFactory = factory.mFaceBeautyAndFilterDataFactory
		val propDataFactory = factory.mPropDataFactory
		val makeupDataFactory = factory.mMakeupDataFactory
		val bodyBeautyFactory = factory.mBodyBeautyDataFactory

		when (type) {
			"filter" -> {
				val filterIndex = data.getNumber("currentFilterIndex")?.toInt() ?: return
				val value = data.getNumber("value")?.toDouble()
				// The index is stored before the range check, so with 10 filters an index of 99 is
				// kept and later reported by getFaceunityData as no filter, while onFilterSelected
				// is skipped.
				faceBeautyFactory.currentFilterIndex = filterIndex
				if (filterIndex < 0 || filterIndex >= faceBeautyFactory.getBeautyFilters().size) {
					return
				}
				val filterBean = faceBeautyFactory.getBeautyFilters()[filterIndex]
				// The bean and the factory are updated first so that onFilterSelected gets the new
				// strength; without a value the bean's current strength is used.
				if (value != null) {
					filterBean.setIntensity(value)
					faceBeautyFactory.updateFilterIntensity(value)
				}
				faceBeautyFactory.onFilterSelected(filterBean.getKey(), filterBean.getIntensity(), filterBean.getDesRes())
			}

			"makeup" -> {
				val index = data.getNumber("currentCombinationIndex")?.toInt() ?: return
				val intensity = data.getNumber("value")?.toDouble()
				// Same order as filter: store the index, check the range, then select; a missing
				// value keeps the combination's own strength.
				makeupDataFactory.currentCombinationIndex = index
				if (index < 0 || index >= makeupDataFactory.makeupCombinations.size) {
					return
				}
				val combination = makeupDataFactory.makeupCombinations[index]
				if (intensity != null) {
					combination.setIntensity(intensity)
				}
				makeupDataFactory.onMakeupCombinationSelected(combination)
			}

			"body" -> {
				// Bad items are skipped one by one, so in [{key:"a",value:0.5},{key:"b"}] only "a"
				// is applied.
				val setParam = data.getArray("data") ?: return
				for (i in 0 until setParam.length.toInt()) {
					val item = setParam[i] as? UTSJSONObject ?: continue
					val key = item.getString("key") ?: continue
					val value = item.getNumber("value")?.toDouble() ?: continue
					// 按 key 更新身体美型强度
					bodyBeautyFactory.updateParamIntensity(key, value)
				}
			}

			"prop" -> {
				val index = data.getNumber("currentPropIndex")?.toInt() ?: return
				// An out-of-range index such as -1 is stored, but no prop is selected.
				propDataFactory.currentPropIndex = index
				if (index < 0 || index >= propDataFactory.propBeans.size) {
					return
				}
				propDataFactory.onItemSelected(propDataFactory.propBeans[index])
			}

			"skin", "shape" -> {
				val setParam = data.getArray("data") ?: return
				for (i in 0 until setParam.length.toInt()) {
					val item = setParam[i] as? UTSJSONObject ?: continue
					val key = item.getString("key") ?: continue
					val value = item.getNumber("value")?.toDouble() ?: continue
					// 美肤/美型统一通过 key+强度 更新，不直接操作底层 Bean
					faceBeautyFactory.updateParamIntensity(key, value)
				}
			}
		}
	}
}
