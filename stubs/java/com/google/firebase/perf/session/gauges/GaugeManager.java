// Stand-in for GaugeManager (com.google.firebase:firebase-perf), which no registry here serves. Only the
// type stands here: what the older files importing it use of it (LOGGER, collect, readings) is not the
// library's public API.
package com.google.firebase.perf.session.gauges;

/** The performance library's gauge (CPU and memory reading) collector. */
public class GaugeManager {
}
