/*
 * Runs one pass over both modules and prints each callback's arguments instead of asserting. It
 * covers the atomicX bridge, listener, API and vibration calls, then faceunity setup, camera
 * frames and beauty data, then the panel component. idle() follows the calls that post to the main
 * looper, so each printout appears before the next step.
 */
package uts.sdk.modules

import android.app.Activity
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.VoiceToTextCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.trtcFaceunity.TrtcFaceunityComponent
import uts.sdk.modules.trtcFaceunity.TrtcFaceunityInitOptionsJSONObject
import uts.sdk.modules.trtcFaceunity.TrtcFaceunityResult
import uts.sdk.modules.trtcFaceunity.bindVideoProcessByJs
import uts.sdk.modules.trtcFaceunity.getFaceunityDataByJs
import uts.sdk.modules.trtcFaceunity.initSdkByJs
import uts.sdk.modules.trtcFaceunity.setFaceunityDataByJs
import uts.sdk.modules.tuikitAtomicX.*

/**
 * The example: plays the host's part (app context, activity, a page's calls and callbacks) and
 * prints what each callback gets. Run it with: mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
	// Wraps a name as a page callback. TrtcFaceunityResult values print as JSON, everything else
	// through toString, and the callback returns null.
	private fun printer(name: String) = object : UTSCallback() {
		override fun invoke(vararg args: Any?): Any? {
			println("$name -> " + args.joinToString(", ") { if (it is TrtcFaceunityResult) JSON.stringify(it) else it.toString() })
			return null
		}
	}

	@Test
	fun run() {
		UTSAndroid.appContext = RuntimeEnvironment.getApplication()
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.uniActivity = activity

		// setFramework posts its call, so the room engine's last call is read after idle.
		setFrameworkByJs()
		idle()
		println("room engine got: " + TUIRoomEngine.sharedInstance().experimentalCalls.last())
		addListenerByJs(HybridListenerOptionsJSONObject().apply {
			store = "MessageStore"
			name = "onVoiceConvertedToText"
		}, printer("onVoiceConvertedToText"))
		idle()
		// The registered MessageStore listener prints the transcript before this handler prints
		// success.
		VoiceToTextCallback(object : CompletionHandler {
			override fun onSuccess() = println("voice to text: success")
			override fun onFailure(code: Int, desc: String) = println("voice to text: $code $desc")
		}, "message-1", "en").onSuccess("see you at nine")
		callAPIByJs("""{"store":"RoomStore","name":"fetchRoomInfo","params":{"roomID":"r1"}}""", printer("callAPI"))
		invokeEngineBridgeApiByJs("getRoomInfo", """{"roomID":"r1"}""", printer("invokeEngineBridgeApi"))
		startVibratingByJs()
		idle()
		stopVibratingByJs()
		idle()

		initSdkByJs(TrtcFaceunityInitOptionsJSONObject().apply { authBase64 = "bm90IGEgbGljZW5jZQ==" }, printer("initSdk"))
		// initSdk answers from a setup thread, so the example polls the looper up to 50 times, 10
		// ms apart, for about half a second in total.
		repeat(50) {
			Thread.sleep(10)
			idle()
		}
		bindVideoProcessByJs()
		val camera = TRTCCloud.sharedInstance(activity)
		// Rotation 90 is set on every frame. As TrtcFaceunityModuleTest expects, the first five
		// frames print texture 7 and the sixth prints a new one.
		repeat(6) {
			val frame = TRTCCloudDef.TRTCVideoFrame().apply { texture.textureId = 7; width = 640; height = 480; rotation = 90 }
			println("camera frame ${it + 1}: texture 7 -> ${camera.deliverLocalVideoFrame(frame).texture.textureId}")
		}
		// The beauty data is built two ways: from parsed JSON text, and with _uO around a parsed
		// array.
		setFaceunityDataByJs(JSON.parse<UTSJSONObject>("""{"type":"filter","currentFilterIndex":1,"value":0.8}""")!!)
		setFaceunityDataByJs(_uO("type" to "skin", "data" to JSON.parse<Any>("""[{"key":"blur","value":0.25}]""")))
		getFaceunityDataByJs(printer("getFaceunityData"))

		// The panel is shown by the component and then removed again on unmount.
		val component = TrtcFaceunityComponent(UniSDKInstance(activity), AbsVContainer<Any>(), AbsComponentData<Any>())
		component.mount()
		component.showView()
		val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
		// The panel is expected to be the last child added to the activity's content view.
		println("panel shown: " + content.getChildAt(content.childCount - 1).javaClass.simpleName)
		component.unmount()
	}
}
