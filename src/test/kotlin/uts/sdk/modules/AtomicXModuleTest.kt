/*
 * Robolectric tests that call the module's page-facing ByJs functions and check what reaches the
 * engines, listeners, the window manager, the vibrator and activity results. Each test starts with
 * a new app context and activity, and uniActivity is null until a test sets it. Many calls post
 * their work to the main looper, so tests run idle() before asserting. Recorder takes the place of
 * page callbacks and keeps their arguments.
 */
package uts.sdk.modules

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.view.WindowManager
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.trtc.tuikit.common.foregroundservice.VideoForegroundService
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.EventDispatcher
import io.trtc.tuikit.atomicxcore.impl.common.InteractionMetrics
import io.trtc.tuikit.atomicxcore.impl.message.VoiceToTextCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.tuikitAtomicX.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AtomicXModuleTest {
	private lateinit var activity: Activity

	@Before
	fun setUp() {
		// UTSAndroid state is static, so it is reset before every test.
		UTSAndroid.appContext = RuntimeEnvironment.getApplication()
		// Null by default so that the picker tests can first check what happens with no activity.
		UTSAndroid.uniActivity = null
		activity = Robolectric.buildActivity(Activity::class.java).setup().get()
	}

	/**
	 * Builds RoomStore options. name, createStoreParams and listenerID together tell one
	 * registration apart from another.
	 */
	private fun listenerOptions(name: String, listenerID: String?, createStoreParams: String) =
		HybridListenerOptionsJSONObject().apply {
			store = "RoomStore"
			this.name = name
			this.listenerID = listenerID
			params = _uO("createStoreParams" to createStoreParams)
		}

	/**
	 * Returns a file Uri to a new cache file holding text, so a copy can be checked by reading it
	 * back.
	 */
	private fun tempUri(text: String): Uri =
		Uri.fromFile(File.createTempFile("src", ".txt", activity.cacheDir).apply { writeText(text) })

	@Test
	fun loadReportsThePlatformAndFramework() {
		// Reading reportPlatformOnLoad is all the test does. containsAll lets other reports be
		// present as well.
		reportPlatformOnLoad
		assertTrue(DataReport.reports.containsAll(listOf("reportUIPlatform" to 52, "setFramework" to 11)))
		assertEquals(context, hybridBridge.context)
	}

	@Test
	fun experimentalApiReplyReachesOnResponse() {
		val onResponse = Recorder()
		// The test expects the reply to repeat the api name and carry the params under "data".
		hybirdCallExperimentalAPIByJs(CallExperimentalAPIOptionsJSONObject().apply {
			jsonData = """{"api":"setRoomInfo","params":{"roomId":"r1"}}"""
			this.onResponse = onResponse
		})
		// The reply is posted, so onResponse has been called only after idle.
		idle()
		val reply = JSONObject(onResponse.calls.single()[0] as String)
		assertEquals("setRoomInfo", reply.getString("api"))
		assertEquals("r1", reply.getJSONObject("data").getString("roomId"))
	}

	@Test
	fun foregroundServiceStartsAndStops() {
		// VideoForegroundService.running is expected to follow start and stop once posted work has
		// run.
		startForegroundServiceByJs()
		idle()
		assertTrue(VideoForegroundService.running)
		stopForegroundServiceByJs()
		idle()
		assertFalse(VideoForegroundService.running)
	}

	@Test
	fun storeEventsFanOutPerKeyUntilTheLastRemoval() {
		val first = Recorder()
		val second = Recorder()
		val otherRoom = Recorder()
		// a and b share one key (RoomStore, onUserJoined, room1). The third registration differs
		// in both name and createStoreParams.
		addListenerByJs(listenerOptions("onUserJoined", "a", "room1"), first)
		addListenerByJs(listenerOptions("onUserJoined", "b", "room1"), second)
		addListenerByJs(listenerOptions("onUserLeft", null, "room2"), otherRoom)
		idle()
		// No idle is needed: dispatchEvent delivers within the call.
		EventDispatcher.dispatchEvent("onUserJoined", mapOf("userID" to "u1"))
		assertEquals("u1", JSONObject(first.calls.single()[0] as String).getString("userID"))
		assertEquals(1, second.calls.size)
		assertTrue(otherRoom.calls.isEmpty())

		// After a is removed, u2 reaches only b, so first stays at one call and second reaches
		// two.
		removeListenerByJs(listenerOptions("onUserJoined", "a", "room1"))
		idle()
		EventDispatcher.dispatchEvent("onUserJoined", mapOf("userID" to "u2"))
		assertEquals(1, first.calls.size)
		assertEquals(2, second.calls.size)

		removeListenerByJs(listenerOptions("onUserJoined", "b", "room1"))
		idle()
		EventDispatcher.dispatchEvent("onUserJoined", mapOf("userID" to "u3"))
		assertEquals(2, second.calls.size)
		// The key entry is expected to be gone once the last listenerID under it is removed.
		assertTrue(HybridListenerMap[genListenerKey("RoomStore", "onUserJoined", "room1")] == null)
	}

	@Test
	fun voiceTranscriptReachesListenersAndObserversBeforeTheHandler() {
		val order = mutableListOf<String>()
		val listener = Recorder()
		addListenerByJs(listenerOptions("onVoiceConvertedToText", "v", ""), listener)
		// The observer records the event name, so order shows whether the event arrives before the
		// handler's result.
		addEngineBridgeObserver("voice") { name, _ -> order.add(name) }
		idle()
		val handler = object : CompletionHandler {
			override fun onSuccess() { order.add("success") }
			override fun onFailure(code: Int, desc: String) { order.add("failure $code $desc") }
		}
		// The expected order is: listener and observer get "hello" first, then onSuccess. An empty
		// transcript fails with 6017 and reaches no observer. A null description from onError
		// shows as empty text.
		VoiceToTextCallback(handler, "m1", "en").onSuccess("hello")
		assertEquals("hello", JSONObject(listener.calls.single()[0] as String).getString("asrText"))
		VoiceToTextCallback(handler, "m2", "en").onSuccess("")
		VoiceToTextCallback(handler, "m3", "en").onError(6013, null)
		assertEquals(listOf("onVoiceConvertedToText", "success", "failure 6017 Conversion result is null", "failure 6013 "), order)
		removeEngineBridgeObserverByJs("voice")
		removeListenerByJs(listenerOptions("onVoiceConvertedToText", "v", ""))
		idle()
	}

	@Test
	fun storeApiResultReachesTheCallback() {
		val callback = Recorder()
		callAPIByJs("""{"store":"RoomStore","name":"fetchRoomInfo"}""", callback)
		idle()
		val result = JSONObject(callback.calls.single()[0] as String)
		assertEquals(0, result.getInt("code"))
		// The result is expected to echo the request along with code 0.
		assertEquals("fetchRoomInfo", result.getJSONObject("request").getString("name"))
	}

	@Test
	fun usageReportsSendKnownScenesAndMetricsOnly() {
		// Only entries added after these counts are compared, because reports from earlier code
		// may already be there.
		val reports = DataReport.reports.size
		val imCalls = V2TIMManager.getInstance().experimentalCalls
		val sent = imCalls.size
		reportUIPlatformByJs()
		reportSceneByJs("CHAT_INVOKE_CALL")
		// Unknown scene and metric names are expected to add nothing.
		reportSceneByJs("UNKNOWN_SCENE")
		reportMetricsByJs("ROOM_SCENE")
		reportMetricsByJs("UNKNOWN_TYPE")
		idle()
		assertEquals(listOf("reportUIPlatform" to 52, "reportInteractionMetrics" to InteractionMetrics.CHAT_INVOKE_CALL),
			DataReport.reports.drop(reports))
		// The metrics report for ROOM_SCENE is expected to go to the IM manager rather than to
		// DataReport.
		assertEquals(listOf("reportTUIFeatureUsage" to """{"UIComponentType":1205}"""), imCalls.drop(sent))
	}

	@Test
	fun frameworkGoesToTheCallAndRoomEngines() {
		setCallFrameworkByJs()
		setFrameworkByJs()
		idle()
		// Each engine is expected to get a setFramework call with its own component value.
		assertEquals("""{"api":"setFramework","params":{"framework":11,"component":17}}""",
			TUICallEngine.createInstance(context).experimentalCalls.last())
		assertEquals("""{"api":"setFramework","params":{"framework":11,"component":21}}""",
			TUIRoomEngine.sharedInstance().experimentalCalls.last())
	}

	@Test
	fun floatViewShowsOnceWithPermissionAndForwardsTaps() {
		fun windowViews() = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views
		// The count of windows that already exist is the baseline for the checks below.
		val windows = windowViews().size
		val refused = Recorder()
		startFloatViewByJs("{}", refused)
		idle()
		// Without the overlay permission the answer is -1 and no window is added.
		assertEquals(-1, refused.calls.single()[0])
		assertEquals(windows, windowViews().size)

		ShadowSettings.setCanDrawOverlays(true)
		val started = Recorder()
		val click = Recorder()
		// Two starts answer 0 twice but add only one window.
		startFloatViewByJs("{}", started)
		startFloatViewByJs("{}", started)
		addFloatViewListenerByJs(click)
		idle()
		assertEquals(listOf(listOf<Any?>(0, ""), listOf<Any?>(0, "")), started.calls)
		assertEquals(windows + 1, windowViews().size)
		// The tap reaches the listener that was added after the view started.
		windowViews().last().performClick()
		assertEquals(1, click.calls.size)
		removeFloatViewListenerByJs()
		// After the listener is removed, taps are ignored.
		windowViews().last().performClick()
		assertEquals(1, click.calls.size)

		stopFloatViewByJs()
		idle()
		assertEquals(windows, windowViews().size)
	}

	@Test
	fun vibrationRepeatsUntilStopped() {
		val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
		startVibratingByJs()
		idle()
		assertTrue(vibrator.isVibrating)
		// A repeat of 0 matches the index that startVibrating passes to createWaveform.
		assertEquals(0, vibrator.repeat)
		stopVibratingByJs()
		idle()
		assertFalse(vibrator.isVibrating)
	}

	@Test
	fun virtualBackgroundAndMultiDeviceReachTheCallEngine() {
		val engine = TUICallEngine.createInstance(context)
		// No idle is used, so the blur level is expected to apply at once: 3 when on and 0 when
		// off.
		setVirtualBackgroundByJs(true)
		assertEquals(3, engine.blurLevel)
		setVirtualBackgroundByJs(false)
		assertEquals(0, engine.blurLevel)
		enableMultiDeviceAbilityByJs(true)
		assertTrue(engine.multiDeviceEnabled)
	}

	@Test
	fun albumPickerCopiesEachPickAndReportsProgress() {
		val confirm = Recorder()
		val processing = Recorder()
		val processed = Recorder()
		val cancel = Recorder()
		showAlbumPickerByJs("""{"maxCount":2}""", "{}", "s1", confirm, processing, processed, cancel)
		// With no uniActivity the pick is expected to cancel at once.
		assertEquals(1, cancel.calls.size)

		UTSAndroid.uniActivity = activity
		showAlbumPickerByJs("""{"maxCount":2}""", "{}", "s1", confirm, processing, processed, cancel)
		val request = shadowOf(activity).nextStartedActivityForResult
		// maxCount 2 is not 1, so multiple selection is offered.
		assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
		val picks = ClipData.newRawUri("", tempUri("one")).apply {
			addItem(ClipData.Item(tempUri("two")))
			addItem(ClipData.Item(tempUri("three")))
		}
		// Three picks go through the UTSAndroid hook. maxCount 2 keeps "one" and "two", and item 1
		// reading back "two" shows the copy and the order.
		UTSAndroid.dispatchActivityResult(request.requestCode, Activity.RESULT_OK, Intent().apply { clipData = picks })
		val items = JSONArray(confirm.calls.single()[0] as String)
		assertEquals(2, items.length())
		assertEquals("two", File(items.getJSONObject(1).getString("path")).readText())
		assertEquals("image", items.getJSONObject(0).getString("mediaType"))
		// Progress ends at 2 / 2 = 1.0.
		assertEquals(1.0, JSONObject(processing.calls.last()[0] as String).getDouble("progress"), 0.0)
		assertEquals(1, processed.calls.size)

		showAlbumPickerByJs("{}", "{}", "s2", confirm, processing, processed, cancel)
		// The request code comes from the first pick and is the same constant. A cancel with null
		// data leaves no picks, so onCancel runs.
		UTSAndroid.dispatchActivityResult(request.requestCode, Activity.RESULT_CANCELED, null)
		assertEquals(2, cancel.calls.size)
	}

	@Test
	fun singleImageComesBackThroughTheActivityResultHook() {
		val success = Recorder()
		val cancel = Recorder()
		pickSingleImageFromAlbumByJs(success, cancel)
		// With no activity the single-image pick is expected to cancel.
		assertEquals(1, cancel.calls.size)

		UTSAndroid.uniActivity = activity
		pickSingleImageFromAlbumByJs(success, cancel)
		val request = shadowOf(activity).nextStartedActivityForResult
		// A code one higher is not SystemImagePicker's, so nothing is answered and the callbacks
		// stay pending for the next result.
		UTSAndroid.dispatchActivityResult(request.requestCode + 1, Activity.RESULT_OK, Intent().setData(tempUri("x")))
		assertTrue(success.calls.isEmpty())
		UTSAndroid.dispatchActivityResult(request.requestCode, Activity.RESULT_OK, Intent().setData(tempUri("image")))
		assertEquals("image", File(success.calls.single()[0] as String).readText())

		pickSingleImageFromAlbumByJs(success, cancel)
		UTSAndroid.dispatchActivityResult(request.requestCode, Activity.RESULT_CANCELED, null)
		assertEquals(2, cancel.calls.size)
	}

	@Test
	fun logFilesAreListedAndSharedByRow() {
		val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "log").apply { mkdirs() }
		File(dir, "b.log").writeText("second")
		File(dir, "a.log").writeText("first")
		// The list is expected to be sorted by name even though b.log was written first.
		assertEquals("""["a.log","b.log"]""", fetchLogFileListByJs())

		UTSAndroid.uniActivity = activity
		// Row 1 is b.log. Its text and name are expected inside the chooser's EXTRA_INTENT.
		shareLogByJs(1)
		val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
		assertEquals("second", shared.getStringExtra(Intent.EXTRA_TEXT))
		assertEquals("b.log", shared.getStringExtra(Intent.EXTRA_SUBJECT))
		// Row 2 is past the two files, so no activity is started.
		shareLogByJs(2)
		assertNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun engineBridgeInvokesAndSharesOneObserverUntilTheLastId() {
		val reply = Recorder()
		invokeEngineBridgeApiByJs("getRoomInfo", """{"roomId":"r1"}""", reply)
		// "not json" is not a JSON object, so EngineBridge.invoke answers -1001 without calling
		// the engine.
		invokeEngineBridgeApiByJs("getRoomInfo", "not json", reply)
		idle()
		assertEquals(0, reply.calls[0][0])
		assertEquals("r1", JSONObject(reply.calls[0][2] as String).getJSONObject("data").getString("roomId"))
		assertEquals(-1001, reply.calls[1][0])

		val first = Recorder()
		val second = Recorder()
		// Two ids are expected to share one native observer, while each page callback still gets
		// the event.
		addEngineBridgeObserverByJs("1", first)
		addEngineBridgeObserverByJs("2", second)
		idle()
		EventDispatcher.dispatchEvent("onRoomDismissed", mapOf("roomID" to "r1"))
		assertEquals(listOf<Any?>("onRoomDismissed", """{"roomID":"r1"}"""), first.calls.single())
		assertEquals(1, second.calls.size)
		removeEngineBridgeObserverByJs("1")
		removeEngineBridgeObserverByJs("2")
		idle()
		// The shared observer is expected to be released only after the last id is removed, after
		// which events reach no one.
		assertNull(nativeBridgeObserver)
		EventDispatcher.dispatchEvent("onRoomDismissed", mapOf("roomID" to "r1"))
		assertEquals(1, second.calls.size)
	}
}
