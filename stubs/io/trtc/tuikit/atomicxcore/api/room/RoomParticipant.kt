// Stand-in for the maker's AtomicX core room participant.
package io.trtc.tuikit.atomicxcore.api.room

data class RoomParticipant(var userID: String = "")
