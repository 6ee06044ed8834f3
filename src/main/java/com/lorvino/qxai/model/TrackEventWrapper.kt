/*
 * Pairs a TrackEvent with a string identifier.
 */
package com.lorvino.qxai.model

data class TrackEventWrapper(
    val eventId: String,
    val event: TrackEvent
)
