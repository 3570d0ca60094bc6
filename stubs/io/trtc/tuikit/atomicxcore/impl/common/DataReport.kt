// Stand-in for the maker's usage-report service (a cloud service, not rebuilt): it keeps each
// report it is sent, in order.
package io.trtc.tuikit.atomicxcore.impl.common

object DataReport {
	val reports = mutableListOf<Pair<String, Any>>()

	fun reportUIPlatform(platform: Int) {
		reports.add("reportUIPlatform" to platform)
	}

	fun setFramework(framework: Int) {
		reports.add("setFramework" to framework)
	}

	fun reportInteractionMetrics(metrics: InteractionMetrics) {
		reports.add("reportInteractionMetrics" to metrics)
	}
}

enum class InteractionMetrics {
	CHAT_INVOKE_CALL
}
