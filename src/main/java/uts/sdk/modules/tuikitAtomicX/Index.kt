/*
 * Bridges a JS layer to native call, room, album, float-view, vibration and log features, with
 * each ByJs twin turning JS option objects and UTSCallback values into Kotlin types and lambdas.
 * Loading the file reports the UI platform and framework, and routes activity results to the
 * system image picker. HybridListenerMap holds store-event listeners keyed by store, name and
 * createStoreParams. hybridBridge starts listening when a key gets its first listener, stops when
 * it loses its last, and fans each event out to that key's listeners. Engine bridge events use one
 * shared native observer over bridgeObservers in the same way.
 */
package uts.sdk.modules.tuikitAtomicX

import android.content.Context
import android.content.Intent
import java.io.File

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.InteractionMetrics

import uts.sdk.modules.atomicx.kotlin.AlbumPickerManager
import uts.sdk.modules.atomicx.kotlin.EngineBridge
import uts.sdk.modules.atomicx.kotlin.ExperimentalApiInvoker
import uts.sdk.modules.atomicx.kotlin.FloatViewManager
import uts.sdk.modules.atomicx.kotlin.Logger
import uts.sdk.modules.atomicx.kotlin.SystemImagePicker
import uts.sdk.modules.atomicx.kotlin.VibratorFeature

val CALL_TAG = "CallRenderView"
val STREAM_TAG = "LiveRenderView"
val SVGA_TAG = "SvgaPlayer"
var liveID: Any = ""

/**
 * Top-level initializer: it runs once, when this file's class is first loaded, so the platform and
 * framework are reported before any function here does its work.
 */
val reportPlatformOnLoad: Unit = run {
	DataReport.reportUIPlatform(52)
	DataReport.setFramework(11)
}

/**
 * Every engine, service, float-view and vibrator call below uses this application context rather
 * than an activity.
 */
val context: Context = UTSAndroid.getAppContext() as Context

/**
 * Types not listed here make reportMetrics return without reporting.
 */
val MetricsMap: Map<String, Number> = Map<String, Number>(_uA(
	_uA("ROOM_STATE", 1201),
	_uA("ROOM_PARTICIPANT_STATE", 1202),
	_uA("ROOM_SCENE", 1205)
))


/**
 * Outer key comes from genListenerKey; inner map goes from listener ID to callback, so a repeated
 * ID replaces the earlier callback instead of adding a second one.
 */
val HybridListenerMap = Map<String, Map<String, (String) -> Unit>>()

/**
 * Event callback from the bridge. It rebuilds the same key addListener used, from the event's
 * store, name and params.createStoreParams, so an event reaches only listeners registered with
 * those three values.
 */
val hybridBridge = HybridBridge(context, { jsonStr: String, eventData: String ->
	try {
		val obj = JSON.parse<UTSJSONObject>(jsonStr)
		if (obj != null) {
			// A missing store, name or createStoreParams becomes "", which matches addListener's
			// default for absent params.
			val store = obj.getString("store") ?: ""
			val name = obj.getString("name") ?: ""
			val createStoreParams = obj.getJSON("params")?.getString("createStoreParams") ?: ""

			val key = genListenerKey(store, name, createStoreParams)
			val entry = HybridListenerMap[key]
			if (entry != null) {
				// io.dcloud Map.forEach passes the value before the key, so listener is the
				// callback and id is its listener ID.
				entry.forEach { listener, id ->
					try {
						listener(eventData)
					} catch(error: Throwable) {
						console.error("Error executing listener ${id}:", error)
					}
				}
			}
		}
	}catch (error: Throwable) {
		console.error("parse eventData error", jsonStr, eventData, error)
	}
})

/**
 * Only CHAT_INVOKE_CALL is mapped; reportScene ignores any other scene name.
 */
val SceneMap: UTSJSONObject = _uO("CHAT_INVOKE_CALL" to InteractionMetrics.CHAT_INVOKE_CALL)

/**
 * Runs once at load; results reach SystemImagePicker only while a uni activity exists, otherwise
 * they are dropped.
 */
val forwardActivityResults: Unit = run {
	UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
		val uniActivity = UTSAndroid.getUniActivity()
		if (uniActivity != null) {
			SystemImagePicker.onActivityResult(
				uniActivity,
				requestCode,
				resultCode,
				data
			)
		}
	}
}

/**
 * Joins the three parts with underscores, e.g. ("room", "onX", "abc") gives "room_onX_abc" and
 * ("room", "onX", "") gives "room_onX_"; a null id is printed as "null".
 */
fun genListenerKey(store: String, name: String, id: String?): String {
	return "${store}_${name}_$id"
}

/**
 * Listener ID to callback for engine bridge events; all of them share the single observer in
 * nativeBridgeObserver.
 */
val bridgeObservers = Map<String, (String, String) -> Unit>()

/**
 * Non-null only while at least one entry has been added to bridgeObservers and not all have been
 * removed.
 */
var nativeBridgeObserver: EngineBridge.Observer? = null

fun hybirdCallExperimentalAPI(options: CallExperimentalAPIOptions) {
	UTSAndroid.getDispatcher("main").async {
		val callback = object : TUIRoomDefine.ExperimentalAPIResponseCallback {
			override fun onResponse(jsonData: String?) {
				// A null response is passed on as an empty string.
				options.onResponse?.invoke(jsonData ?: "")
			}
		}
		ExperimentalApiInvoker.callExperimentalAPI(options.jsonData, callback)
	}
}

fun startForegroundService() {
	UTSAndroid.getDispatcher("main").async {
		console.log("UTS-Live: startForegroundService")

		com.trtc.tuikit.common.foregroundservice.VideoForegroundService.start(context, "", "", 0)
	}
}

fun stopForegroundService() {
	UTSAndroid.getDispatcher("main").async {
		console.log("UTS-Live: stopForegroundService")

		com.trtc.tuikit.common.foregroundservice.VideoForegroundService.stop(context)
	}
}

fun addListener(options: HybridListenerOptions, listener: (eventData: String) -> Unit) {
	UTSAndroid.getDispatcher("main").async {
		// Round-trips params through JSON to read createStoreParams; no params gives "{}" and so a
		// key ending in "_".
		val params = JSON.parse<UTSJSONObject>(if (options.params != null) JSON.stringify(options.params) else "{}")

		val key = genListenerKey(options.store, options.name, params?.getString("createStoreParams") ?: "")
		// Without a listenerID, all such calls share the "default" slot and replace each other.
		val id = options.listenerID ?: "default"

		var entry = HybridListenerMap[key]

		// Tested before the entry is created, so the bridge is asked to listen only once per key;
		// e.g. IDs "a" then "b" on one key make one hybridBridge.addListener call.
		val noListener = entry == null

		if (entry == null) {
			entry = Map()
		}

		entry.set(id, listener)

		HybridListenerMap.set(key, entry)

		if (noListener) {
			hybridBridge.addListener(JSON.stringify(options))
		}
	}
}

fun removeListener(options: HybridListenerOptions) {
	UTSAndroid.getDispatcher("main").async {
		val params = JSON.parse<UTSJSONObject>(if (options.params != null) JSON.stringify(options.params) else "{}")

		val key = genListenerKey(options.store, options.name, params?.getString("createStoreParams") ?: "")
		val id = options.listenerID ?: "default"

		// Unknown key or ID changes nothing; the bridge call and the key removal happen only when
		// the removed ID was the key's last, e.g. removing "a" then "b" stops listening only after
		// "b".
		val entry = HybridListenerMap.get(key)
		if (entry != null) {
			entry.delete(id)

			if (entry.size == 0) {
				hybridBridge.removeListener(JSON.stringify(options))

				HybridListenerMap.delete(key)
			}
		}
	}
}


fun callAPI(options: String, callback: (result: String) -> Unit) {
	UTSAndroid.getDispatcher("main").async {
		console.log("callAPI: options:", options)
		hybridBridge.callAPI(options, callback)
	}
}

fun reportUIPlatform() {
	DataReport.reportUIPlatform(52)
}

fun reportScene(scene: String) {
	UTSAndroid.getDispatcher("main").async {
		// Unmapped scene names end the task without reporting.
		val scene = SceneMap[scene] as? InteractionMetrics ?: return@async

		DataReport.reportInteractionMetrics(scene)
	}
}

/**
 * Runs on the caller's thread, not the main dispatcher; the mapped number is sent as a Long under
 * UIComponentType.
 */
fun reportMetrics(type: String) {
	val id = MetricsMap[type] ?: return

	val json = org.json.JSONObject()
	json.put("UIComponentType", id.toLong())
	V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", json.toString(), null)
}

fun setCallFramework(component: Number = 17) {
	UTSAndroid.getDispatcher("main").async {
		// Serialized as {"api":"setFramework","params":{"framework":11,"component":17}} for the
		// default component.
		val param: UTSJSONObject = _uO("framework" to 11, "component" to component)
		val json = _uO("api" to "setFramework", "params" to param)

		val params = JSON.stringify(json)
		TUICallEngine.createInstance(context).callExperimentalAPI(params)
	}
}

fun setFramework(component: Number = 21) {
	UTSAndroid.getDispatcher("main").async {
		val param: UTSJSONObject = _uO("framework" to 11, "component" to component)
		val json = _uO("api" to "setFramework", "params" to param)

		val params = JSON.stringify(json)

		// Same payload shape as setCallFramework, but sent to the room engine with component 21 by
		// default and no response callback.
		TUIRoomEngine.sharedInstance().callExperimentalAPI(params, null)
	}
}

fun startFloatView(options: String, listener: (code: Number, message: String) -> Unit) {
	UTSAndroid.getDispatcher("main").async {
		console.log("UTS_CallKit: startFloatView, options:", options)
		FloatViewManager.startFloatView(context, options) { code, message ->
			listener(code, message)
		}
	}
}

fun stopFloatView() {
	UTSAndroid.getDispatcher("main").async {
		console.log("UTS_CallKit: stopFloatView")
		FloatViewManager.stopFloatView(context)
	}
}

fun addFloatViewListener(click: () -> Unit) {
	// Runs on the caller's thread; the click is logged before the JS callback runs.
	FloatViewManager.addFloatViewListener {
		Logger.i("UTS_CallKit: addFloatViewListener: click")
		console.log("UTS_CallKit, addFloatViewListener: click")
		click()
	}
}

fun removeFloatViewListener() {
	FloatViewManager.removeFloatViewListener()
}

fun startVibrating() {
	UTSAndroid.getDispatcher("main").async {
		VibratorFeature.getInstance(context).startVibrating()
	}
}

fun stopVibrating() {
	UTSAndroid.getDispatcher("main").async {
		VibratorFeature.getInstance(context).stopVibrating()
	}
}

fun setVirtualBackground(enable: Boolean) {
	// 3 enables the blur background, 0 turns it off
	val type = if (enable) 3 else 0
	// Success is ignored and failure is only logged, so callers get no result either way.
	val callback = object : com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Callback {
		override fun onSuccess() {
		}
		override fun onError(code: Int, message: String) {
			console.log("setVirtualBackground failed, errorCode: $code, message: $message")
		}
	}
	// Runs on the caller's thread, unlike most engine calls here.
	TUICallEngine.createInstance(context).setBlurBackground(type, callback)
}

fun enableMultiDeviceAbility(enable: Boolean) {
	// As in setVirtualBackground, only failures are visible, and only in the log.
	val callback = object : com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Callback {
		override fun onSuccess() {
		}
		override fun onError(code: Int, message: String) {
			console.log("enableMultiDeviceAbility failed, errorCode: $code, message: $message")
		}
	}
	TUICallEngine.createInstance(context).enableMultiDeviceAbility(enable, callback)
}

fun showAlbumPicker(
	configJSON: String,
	themeJSON: String,
	sessionId: String,
	onPickConfirm: (jsonStr: String) -> Unit,
	onMediaProcessing: (jsonStr: String) -> Unit,
	onMediaProcessed: () -> Unit,
	onCancel: () -> Unit,
) {
	val uniActivity = UTSAndroid.getUniActivity()
	// With no activity to host the picker, onCancel runs at once on the caller's thread.
	if (uniActivity == null) {
		onCancel()
		return
	}
	AlbumPickerManager.shared.show(
		configJSON = configJSON,
		themeJSON = themeJSON,
		sessionId = sessionId,
		activity = uniActivity,
		onPickConfirm = onPickConfirm,
		onMediaProcessing = onMediaProcessing,
		onMediaProcessed = onMediaProcessed,
		onCancel = onCancel,
	)
}

fun pickSingleImageFromAlbum(onSuccess: (tempFilePath: String) -> Unit, onCancel: () -> Unit) {
	val uniActivity = UTSAndroid.getUniActivity()
	// Same rule as showAlbumPicker: no activity means an immediate cancel.
	if (uniActivity == null) {
		onCancel()
		return
	}
	SystemImagePicker.pickSingleImage(uniActivity, onSuccess, onCancel)
}

/**
 * The app's log files, by name: "log" under the external files folder, or under the files folder
 * where there is none.
 */
fun logFiles(): List<File> {
	// Sorting by name gives a stable order, so a row index from fetchLogFileList picks the same
	// file in shareLog while the folder is unchanged.
	val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "log")
	// A missing folder or a listing error gives null, which becomes an empty list; subfolders are
	// skipped.
	return dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: listOf()
}

/**
 * Shares the text of the log file at that row of fetchLogFileList through the system share sheet.
 * A row outside the list, or no activity, does nothing.
 */
fun shareLog(row: Number) {
	// Number is truncated, e.g. 1.7 selects row 1; a negative or too large row ends here.
	val file = logFiles().getOrNull(row.toInt()) ?: return
	val uniActivity = UTSAndroid.getUniActivity() ?: return
	// The whole file is read into the intent as plain text; the file name serves as subject and
	// chooser title.
	val intent = Intent(Intent.ACTION_SEND)
		.setType("text/plain")
		.putExtra(Intent.EXTRA_TEXT, file.readText())
		.putExtra(Intent.EXTRA_SUBJECT, file.name)
	uniActivity.startActivity(Intent.createChooser(intent, file.name))
}

/**
 * Returns a JSON array of names, e.g. ["a.log","b.log"], in the same order shareLog indexes.
 */
fun fetchLogFileList(): String = JSON.stringify(logFiles().map { it.name })

fun invokeEngineBridgeApi(
	api: String,
	params: String,
	callback: (code: Number, message: String, data: String) -> Unit
) {
	UTSAndroid.getDispatcher("main").async {
		// The engine result is forwarded unchanged as code, message and data.
		EngineBridge.invoke(api, params) { code, message, data ->
			callback(code, message, data)
		}
	}
}

fun addEngineBridgeObserver(
	listenerID: String,
	callback: (eventName: String, jsonData: String) -> Unit
) {
	UTSAndroid.getDispatcher("main").async {
		// The native observer is created and registered only once; later calls just add to
		// bridgeObservers, and a repeated listenerID replaces its callback.
		if (nativeBridgeObserver == null) {
			val observer = object : EngineBridge.Observer {
				override fun onEventReceived(
					eventName: String,
					data: String
				) {
					// Every registered callback gets every event; Map.forEach passes the callback
					// as its first argument.
					bridgeObservers.forEach { callback, _ ->
						callback(eventName, data)
					}
				}
			}

			nativeBridgeObserver = observer
			EngineBridge.addObserver(observer)
		}

		bridgeObservers.set(listenerID, callback)
	}
}

fun removeEngineBridgeObserver(listenerID: String) {
	UTSAndroid.getDispatcher("main").async {
		bridgeObservers.delete(listenerID)

		// Only when the last listener goes is the native observer detached and cleared, so a later
		// add registers a fresh one.
		if (bridgeObservers.size == 0) {
			nativeBridgeObserver?.also {
				EngineBridge.removeObserver(it)
				nativeBridgeObserver = null
			}
		}
	}
}

//========================== JS export ==========================

fun hybirdCallExperimentalAPIByJs(options: CallExperimentalAPIOptionsJSONObject) {
	// Wraps the JS response callback so a null onResponse is skipped.
	val options = CallExperimentalAPIOptions(
		jsonData = options.jsonData,
		onResponse = { jsonData -> options.onResponse?.invoke(jsonData) }
	)
	hybirdCallExperimentalAPI(options)
}

fun startForegroundServiceByJs() {
	startForegroundService()
}

fun stopForegroundServiceByJs() {
	stopForegroundService()
}

fun addListenerByJs(options: HybridListenerOptionsJSONObject, listener: UTSCallback) {
	val options = HybridListenerOptions(
		type = options.type,
		store = options.store,
		name = options.name,
		roomID = options.roomID,
		listenerID = options.listenerID,
		params = options.params
	)
	// The Kotlin wrapper is stored in fnJS and reused when the same UTSCallback comes again, so
	// repeat calls pass the same lambda.
	addListener(options, (listener.fnJS ?: { info: String ->
		listener.invoke(info)
	}.also {
		listener.fnJS = it
	}) as (eventData: String) -> Unit)
}

fun removeListenerByJs(options: HybridListenerOptionsJSONObject) {
	val options = HybridListenerOptions(
		type = options.type,
		store = options.store,
		name = options.name,
		roomID = options.roomID,
		listenerID = options.listenerID,
		params = options.params
	)
	removeListener(options)
}

fun callAPIByJs(options: String, callback: UTSCallback) {
	// Same fnJS caching as addListenerByJs; the bridge result string is handed to the JS callback.
	callAPI(options, (callback.fnJS ?: { info: String ->
		callback.invoke(info)
	}.also {
		callback.fnJS = it
	}) as (result: String) -> Unit)
}

fun reportUIPlatformByJs() {
	reportUIPlatform()
}

fun reportSceneByJs(scene: String) {
	reportScene(scene)
}

fun reportMetricsByJs(type: String) {
	reportMetrics(type)
}

fun setCallFrameworkByJs(component: Number = 17) {
	setCallFramework(component)
}

fun setFrameworkByJs(component: Number = 21) {
	setFramework(component)
}

fun startFloatViewByJs(options: String, listener: UTSCallback) {
	// Caches the two-argument wrapper on the callback's fnJS, as the other JS exports do.
	startFloatView(options, (listener.fnJS ?: { code: Number, message: String ->
		listener.invoke(code, message)
	}.also {
		listener.fnJS = it
	}) as (code: Number, message: String) -> Unit)
}

fun stopFloatViewByJs() {
	stopFloatView()
}

fun addFloatViewListenerByJs(click: UTSCallback) {
	addFloatViewListener((click.fnJS ?: {
		click.invoke()
	}.also {
		click.fnJS = it
	}) as () -> Unit)
}

fun removeFloatViewListenerByJs() {
	removeFloatViewListener()
}

fun startVibratingByJs() {
	startVibrating()
}

fun stopVibratingByJs() {
	stopVibrating()
}

fun setVirtualBackgroundByJs(enable: Boolean) {
	setVirtualBackground(enable)
}

fun enableMultiDeviceAbilityByJs(enable: Boolean) {
	enableMultiDeviceAbility(enable)
}

fun showAlbumPickerByJs(
	configJSON: String,
	themeJSON: String,
	sessionId: String,
	onPickConfirm: UTSCallback,
	onMediaProcessing: UTSCallback,
	onMediaProcessed: UTSCallback,
	onCancel: UTSCallback,
) {
	// Each of the four callbacks gets its own cached wrapper, built with the argument count its
	// role needs.
	showAlbumPicker(
		configJSON,
		themeJSON,
		sessionId,
		(onPickConfirm.fnJS ?: { res: String ->
			onPickConfirm.invoke(res)
		}.also {
			onPickConfirm.fnJS = it
		}) as (jsonStr: String) -> Unit,
		(onMediaProcessing.fnJS ?: { res: String ->
			onMediaProcessing.invoke(res)
		}.also {
			onMediaProcessing.fnJS = it
		}) as (jsonStr: String) -> Unit,
		(onMediaProcessed.fnJS ?: {
			onMediaProcessed.invoke()
		}.also {
			onMediaProcessed.fnJS = it
		}) as () -> Unit,
		(onCancel.fnJS ?: {
			onCancel.invoke()
		}.also {
			onCancel.fnJS = it
		}) as () -> Unit,
	)
}

fun pickSingleImageFromAlbumByJs(onSuccess: UTSCallback, onCancel: UTSCallback) {
	// The success wrapper forwards the temporary file path; cancel forwards no arguments.
	pickSingleImageFromAlbum(
		(onSuccess.fnJS ?: { path: String ->
			onSuccess.invoke(path)
		}.also {
			onSuccess.fnJS = it
		}) as (tempFilePath: String) -> Unit,
		(onCancel.fnJS ?: {
			onCancel.invoke()
		}.also {
			onCancel.fnJS = it
		}) as () -> Unit,
	)
}

fun shareLogByJs(row: Number) {
	shareLog(row)
}

fun fetchLogFileListByJs(): String = fetchLogFileList()

fun invokeEngineBridgeApiByJs(api: String, params: String, callback: UTSCallback) {
	// The engine result's three parts are forwarded to the JS callback in the same order.
	invokeEngineBridgeApi(api, params, (callback.fnJS ?: { code: Number, message: String, data: String ->
		callback.invoke(code, message, data)
	}.also {
		callback.fnJS = it
	}) as (code: Number, message: String, data: String) -> Unit)
}

fun addEngineBridgeObserverByJs(listenerID: String, callback: UTSCallback) {
	// The cached wrapper becomes the listener stored under listenerID in bridgeObservers.
	addEngineBridgeObserver(listenerID, (callback.fnJS ?: { eventName: String, data: String ->
		callback.invoke(eventName, data)
	}.also {
		callback.fnJS = it
	}) as (eventName: String, jsonData: String) -> Unit)
}

fun removeEngineBridgeObserverByJs(listenerID: String) {
	removeEngineBridgeObserver(listenerID)
}
