// Stand-in for the FaceUnity integration module's beauty panel (the module is not served): a
// plain dark panel with a title, bound to the data factory it edits.
package com.faceunity.nama.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.faceunity.nama.data.FaceUnityDataFactory

class FaceUnityView(context: Context) : TextView(context) {
	var dataFactory: FaceUnityDataFactory? = null
		private set

	init {
		text = "Beauty"
		setTextColor(Color.WHITE)
		setBackgroundColor(Color.rgb(40, 40, 48))
		gravity = Gravity.CENTER
		minHeight = (160 * resources.displayMetrics.density).toInt()
	}

	fun bindDataFactory(factory: FaceUnityDataFactory) {
		dataFactory = factory
	}
}
