/*
 * Mutable record tying a seat's index and lock state to its occupant and display region.
 */
package uts.sdk.modules.atomicx.kotlin.roomview.webinar

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

data class WebinarSeatInfo(
    var index: Int = 0,
    var isLocked: Boolean = false,
    var participant: RoomParticipant = RoomParticipant(),
    var region: WebinarRegionInfo = WebinarRegionInfo()
)
