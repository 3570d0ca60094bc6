// Stand-in for the UTS host runtime's UTSComponent: a native view component of a page. The host
// calls mount() to create and load its view and unmount() before the page drops it.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.console

abstract class UTSComponent<T : View>(
	val instance: UniSDKInstance,
	val parent: AbsVContainer<*>,
	val componentData: AbsComponentData<*>
) {
	val `$androidContext`: Context? get() = instance.context

	var `$el`: T? = null

	abstract fun NVLoad(): T

	open fun NVLoaded() {}

	open fun NVBeforeUnload() {}

	/** Sends an event to the page; the stand-in host writes it to the log. */
	fun `$emit`(event: String, detail: Any? = null) {
		console.log("component event", event, detail)
	}

	fun mount(): T {
		val el = NVLoad()
		`$el` = el
		NVLoaded()
		return el
	}

	fun unmount() {
		NVBeforeUnload()
		`$el` = null
	}
}
