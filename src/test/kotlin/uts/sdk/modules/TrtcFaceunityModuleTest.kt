/*
 * Robolectric tests for the faceunity module. initSdk is checked against bad input. Frames handed
 * to the shared TRTCCloud are traced: an output texture of 7 means the frame passed through, and
 * any other value means it was processed. The tests cover the render switch, face-score blur
 * choice, beauty data written and read back, and the panel component. setUp gives every test a new
 * activity as uniActivity.
 */
package uts.sdk.modules

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.faceunity.core.faceunity.FUAIKit
import com.faceunity.core.faceunity.FURenderKit
import com.faceunity.nama.FUConfig
import com.faceunity.nama.FURenderer
import com.faceunity.nama.ui.FaceUnityView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.trtcFaceunity.*

@RunWith(RobolectricTestRunner::class)
class TrtcFaceunityModuleTest {
	private lateinit var activity: Activity
	// Read again on each use, so it always returns the shared instance.
	private val cloud get() = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())

	@Before
	fun setUp() {
		UTSAndroid.appContext = RuntimeEnvironment.getApplication()
		activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.uniActivity = activity
	}

	// Every input uses texture 7, so an output other than 7 shows that the frame was processed.
	private fun frame(rotation: Int = 0) = TRTCCloudDef.TRTCVideoFrame().apply {
		texture.textureId = 7
		width = 640
		height = 480
		this.rotation = rotation
	}

	/** The output textures of frames handed in by the camera. */
	private fun outputs(count: Int, rotation: Int = 0) = List(count) { cloud.deliverLocalVideoFrame(frame(rotation)).texture.textureId }

	/** initSdk's result, waiting for its setup thread; it comes on the activity's UI thread. */
	private fun initSdk(authBase64: String?): TrtcFaceunityResult {
		val callback = Recorder()
		initSdkByJs(TrtcFaceunityInitOptionsJSONObject().apply { this.authBase64 = authBase64 }, callback)
		// Up to 500 polls 10 ms apart, about 5 s in all, because the result comes from a setup
		// thread. Exactly one call is expected, and it must run on the main thread.
		repeat(500) {
			idle()
			if (callback.calls.isNotEmpty()) {
				assertSame(Looper.getMainLooper().thread, callback.threads.single())
				return callback.calls.single()[0] as TrtcFaceunityResult
			}
			Thread.sleep(10)
		}
		throw AssertionError("initSdk gave no result")
	}

	@Test
	fun initSdkRefusesMissingBadAndUnlicensedAuth() {
		// Missing auth is answered with a message instead of a code check.
		assertEquals("authBase64 is required", initSdk(null).data!!.getString("errMsg"))
		assertEquals(-1, initSdk("%%%").code)
		// Well-formed input that the licence check refuses is expected to give LICENCE_REFUSED as
		// errCode.
		val refused = initSdk("YWJj")
		assertEquals(-1, refused.code)
		assertEquals(FURenderer.LICENCE_REFUSED, refused.data!!.getNumber("errCode"))
		// Run last because it clears the app context.
		UTSAndroid.appContext = null
		assertEquals("app context is null", initSdk("YWJj").data!!.getString("errMsg"))
	}

	@Test
	fun boundFramesAreBeautifiedAfterSkippingThoseAfterARotation() {
		bindVideoProcessByJs()
		// The first five frames after rotating pass through as 7 and the sixth is processed.
		val turned = outputs(6, rotation = 90)
		assertEquals(List(5) { 7 }, turned.take(5))
		assertNotEquals(7, turned[5])
		// Switching back to rotation 0 gives the same pattern and the same output texture.
		assertEquals(turned, outputs(6, rotation = 0))
		unbindVideoProcessByJs()
		val passed = frame()
		// Once unbound, the very same frame object is expected back.
		assertSame(passed, cloud.deliverLocalVideoFrame(passed))
	}

	@Test
	fun faceScorePicksTheBlurTypeOnHighLevelDevices() {
		bindVideoProcessByJs()
		// DEVICE_LEVEL is global, so it is reset to 0 at the end of the test.
		FUConfig.DEVICE_LEVEL = 2
		FUAIKit.getInstance().faceConfidenceScore = 0.99f
		// A score of 0.99 gives blurType 3 with the mask, and a score of 0.5 gives blurType 2
		// without it.
		outputs(1)
		val faceBeauty = FURenderKit.getInstance().faceBeauty!!
		assertEquals(3, faceBeauty.blurType)
		assertTrue(faceBeauty.enableBlurUseMask)
		FUAIKit.getInstance().faceConfidenceScore = 0.5f
		outputs(1)
		assertEquals(2, faceBeauty.blurType)
		assertFalse(faceBeauty.enableBlurUseMask)
		FUConfig.DEVICE_LEVEL = 0
	}

	@Test
	fun renderSwitchOffPassesFramesThrough() {
		bindVideoProcessByJs()
		// Five frames are sent first, so the next frame would be processed if rendering were on,
		// as the rotation test shows for the sixth.
		outputs(5)
		setRenderEnableByJs(false)
		assertEquals(listOf(7), outputs(1))
		setRenderEnableByJs(true)
		assertNotEquals(listOf(7), outputs(1))
	}

	@Test
	fun frontCameraIsKept() {
		setFrontCameraByJs(false)
		assertFalse(FaceUnityKit.frontCamera)
		setFrontCameraByJs(true)
		assertTrue(FaceUnityKit.frontCamera)
	}

	private fun faceunityData(): TrtcFaceunityResult {
		val callback = Recorder()
		// The answer is checked without idle, so getFaceunityData is expected to call back at
		// once.
		getFaceunityDataByJs(callback)
		return callback.calls.single()[0] as TrtcFaceunityResult
	}

	// Parses JSON text and passes it to setFaceunityData.
	private fun set(json: String) = setFaceunityDataByJs(JSON.parse<UTSJSONObject>(json)!!)

	@Test
	fun beautyValuesAreSetAndReadBack() {
		// With no data factory, reading is expected to fail with code -1.
		FaceUnityKit.faceUnityDataFactory = null
		set("""{"type":"skin","data":[{"key":"blur","value":0.2}]}""")
		assertEquals(-1, faceunityData().code)

		// Binding is expected to provide the data factory that the writes below need.
		bindVideoProcessByJs()
		set("""{"type":"skin","data":[{"key":"blur","value":0.2},{"key":"white"}]}""")
		set("""{"type":"shape","data":[{"key":"eye_enlarge","value":0.9}]}""")
		set("""{"type":"body","data":[{"key":"leg_long","value":0.6}]}""")
		set("""{"type":"filter","currentFilterIndex":1,"value":0.8}""")
		set("""{"type":"makeup","currentCombinationIndex":2,"value":0.5}""")
		set("""{"type":"prop","currentPropIndex":1}""")
		// The result is stringified and parsed again to get a UTSJSONObject that can be indexed.
		val data = JSON.parse<UTSJSONObject>(JSON.stringify(faceunityData().data))!!
		// white had no value and red was not written, yet both are expected back at 0.3.
		assertEquals("""[{"key":"blur","value":0.2},{"key":"white","value":0.3},{"key":"red","value":0.3}]""",
			JSON.stringify(data["skin"]))
		assertEquals(0.9, data.getArray("shape")!!.map { (it as UTSJSONObject).getNumber("value") }.last())
		// leg_long is expected at index 1 of the body list.
		assertEquals(0.6, (data.getArray("body")!![1] as UTSJSONObject).getNumber("value"))
		assertEquals("""{"currentFilterIndex":1,"value":0.8}""", JSON.stringify(data["filter"]))
		assertEquals("""{"currentCombinationIndex":2,"value":0.5}""", JSON.stringify(data["makeup"]))
		assertEquals(1, data.getJSON("prop")!!.getNumber("currentPropIndex"))
	}

	@Test
	fun indexesPastTheListsAreLeftOutOfTheReadBack() {
		bindVideoProcessByJs()
		set("""{"type":"filter","currentFilterIndex":9}""")
		set("""{"type":"makeup","currentCombinationIndex":9}""")
		// Index 9 is past the filter and makeup lists, so both are left out while skin is still
		// returned.
		val data = faceunityData().data!!
		assertNull(data["filter"])
		assertNull(data["makeup"])
		assertTrue(data["skin"] != null)
	}

	@Test
	fun componentShowsHidesAndUnmountsThePanel() {
		val component = TrtcFaceunityComponent(UniSDKInstance(activity), AbsVContainer<Any>(), AbsComponentData<Any>())
		component.mount()
		bindVideoProcessByJs()
		val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
		fun panel() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<FaceUnityView>()
		component.showView()
		// A second showView does not add another panel.
		component.showView()
		assertEquals(1, panel().size)
		// The panel is expected to use the same data factory as FaceUnityKit.
		assertSame(FaceUnityKit.faceUnityDataFactory, panel().single().dataFactory)
		component.hiddenView()
		assertTrue(panel().isEmpty())
		// Shown again so that unmount is what removes the panel.
		component.showView()
		component.unmount()
		assertTrue(panel().isEmpty())
		// After unmount, a frame still comes back as texture 7.
		assertEquals(listOf(7), outputs(1))
	}
}
