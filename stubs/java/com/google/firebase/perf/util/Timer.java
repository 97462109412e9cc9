// Stand-in for Timer (com.google.firebase:firebase-perf), which no registry here serves. Only the type
// stands here, which is all that the older files importing it use of it.
package com.google.firebase.perf.util;

/** The performance library's point in time. */
public class Timer {
}
