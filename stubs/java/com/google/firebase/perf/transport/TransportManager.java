// Stand-in for TransportManager (com.google.firebase:firebase-perf), which no registry here serves. Only
// the type stands here: what the older files importing it use of it (LOGGER, enqueue) is not the library's
// public API.
package com.google.firebase.perf.transport;

/** The performance library's sender of metrics. */
public class TransportManager {
}
