package uts.sdk.modules.atomicx.kotlin.roomview.webinar

/**
 * The area of the layout that a seat's video takes; an empty region by default.
 */
data class WebinarRegionInfo(
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0
)
