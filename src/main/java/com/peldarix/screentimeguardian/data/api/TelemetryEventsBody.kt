package com.peldarix.screentimeguardian.data.api

/**
 * One batch of queued events; each event is a flat map whose "name" key names it.
 */
data class TelemetryEventsBody(val events: List<Map<String, String>>)
