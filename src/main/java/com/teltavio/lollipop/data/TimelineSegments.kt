package com.teltavio.lollipop.data

/** A span of motion on the camera timeline: its start time and length, in the timeline's units. */
data class MotionSegment(val startTime: Long, val duration: Long)

/** A span of noise on the camera timeline: its start time and length, in the timeline's units. */
data class NoiseSegment(val startTime: Long, val duration: Long)

/** A span of recorded video on the camera timeline: its start time and length, in the timeline's units. */
data class RecordSegment(val startTime: Long, val duration: Long)
