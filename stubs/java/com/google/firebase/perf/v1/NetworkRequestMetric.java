// Stand-in for NetworkRequestMetric (com.google.firebase:firebase-perf), which no registry here serves.
// Only the type stands here, which is all that the older files importing it use of it.
package com.google.firebase.perf.v1;

/** The performance library's network request message. */
public final class NetworkRequestMetric {
}
