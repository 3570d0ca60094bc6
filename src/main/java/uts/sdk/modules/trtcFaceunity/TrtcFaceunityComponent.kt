/*
 * Exposes TrtcFaceunityNativeView as a UTS component: it creates the view, forwards the view's
 * events to the script side, releases the view before unload, and lets scripts show or hide the
 * FaceUnity panel.
 */
package uts.sdk.modules.trtcFaceunity

import com.taobao.weex.annotation.JSMethod

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent

open class TrtcFaceunityComponent : UTSComponent<TrtcFaceunityNativeView> {
	constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {}
	
	override fun NVLoad(): TrtcFaceunityNativeView {
		val context = this.`$androidContext`!!
		return TrtcFaceunityNativeView(context)
	}
	
	override fun NVLoaded() {
		// A non-null payload is converted to a map before emitting, and a null payload emits the
		// bare event.
		this.`$el`!!.onEmit = fun(event, data){
			if (data != null) {
				this.`$emit`(event, data.toMap())
			} else {
				this.`$emit`(event)
			}
		}
	}
	
	override fun NVBeforeUnload() {
		this.`$el`?.release()
	}
	
	@JSMethod(uiThread = false)
	open fun showView() {
		this.`$el`?.showView()
	}
	
	@JSMethod(uiThread = false)
	open fun hiddenView() {
		this.`$el`?.hiddenView()
	}
}
