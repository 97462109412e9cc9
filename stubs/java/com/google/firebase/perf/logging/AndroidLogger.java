// Stand-in for AndroidLogger (com.google.firebase:firebase-perf), which no registry here serves. Only the
// type stands here, which is all that the older files importing it use of it.
package com.google.firebase.perf.logging;

/** The performance library's logger. */
public class AndroidLogger {
}
