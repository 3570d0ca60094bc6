/*
 * Public module functions that pass each call on to Hybrid and turn its JSON results into
 * TrtcFaceunityResult values. The ByJs adapters give JavaScript callers the same functions, taking
 * a UTSCallback in place of a Kotlin lambda.
 */
package uts.sdk.modules.trtcFaceunity

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

fun initSdk(options: TrtcFaceunityInitOptions, callback: (result: TrtcFaceunityResult) -> Unit) {
	// A null authBase64 becomes "", which Hybrid rejects as required and reports with code -1.
	val authBase64 = options.authBase64 ?: ""
	Hybrid.initSdk(authBase64) { result ->
		val code = result.getNumber("code")?.toInt() ?: -1
		callback(
			TrtcFaceunityResult(
				code = code,
				data = result.getJSON("data")
			)
		)
	}
}

fun bindVideoProcess() {
	Hybrid.bindVideoProcess()
}

fun unbindVideoProcess() {
	Hybrid.unbindVideoProcess()
}

fun setRenderEnable(enabled: Boolean) {
	Hybrid.setRenderEnable(enabled)
}

fun setInputTextureType(type: Number) {
	Hybrid.setInputTextureType(type.toInt())
}

fun setFrontCamera(isFront: Boolean) {
	Hybrid.setFrontCamera(isFront)
}

fun getFaceunityData(callback: (result: TrtcFaceunityResult) -> Unit) {
	Hybrid.getFaceunityData { result ->
		val code = result.getNumber("code")?.toInt() ?: -1
		callback(
			TrtcFaceunityResult(
				code = code,
				data = result.getJSON("data")
			)
		)
	}
}

fun setFaceunityData(data: UTSJSONObject) {
	Hybrid.setFaceunityData(data)
}


// ---------- Adapters for JavaScript callers ----------

fun initSdkByJs(
	options: TrtcFaceunityInitOptionsJSONObject,
	callback: UTSCallback
) {
	val normalized = TrtcFaceunityInitOptions(options.authBase64)
	// The wrapping lambda is stored on the UTSCallback, so later calls with the same callback
	// object reuse it instead of building a new one.
	var fnJS = callback.getFnJS()
	if (fnJS == null) {
		fnJS = { result: TrtcFaceunityResult ->
			callback.invoke(result)
		}
		callback.setFnJS(fnJS)
	}
	initSdk(normalized, fnJS as (result: TrtcFaceunityResult) -> Unit)
}

fun bindVideoProcessByJs() {
	bindVideoProcess()
}

fun unbindVideoProcessByJs() {
	unbindVideoProcess()
}

fun setRenderEnableByJs(enabled: Boolean) {
	setRenderEnable(enabled)
}

fun setInputTextureTypeByJs(type: Number) {
	setInputTextureType(type)
}

fun setFrontCameraByJs(isFront: Boolean) {
	setFrontCamera(isFront)
}

fun getFaceunityDataByJs(callback: UTSCallback) {
	// Same caching as in initSdkByJs, keyed on this callback object.
	var fnJS = callback.getFnJS()
	if (fnJS == null) {
		fnJS = { result: TrtcFaceunityResult ->
			callback.invoke(result)
		}
		callback.setFnJS(fnJS)
	}
	getFaceunityData(fnJS as (result: TrtcFaceunityResult) -> Unit)
}

fun setFaceunityDataByJs(data: UTSJSONObject) {
	setFaceunityData(data)
}
