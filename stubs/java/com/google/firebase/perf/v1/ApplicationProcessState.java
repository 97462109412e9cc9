// Stand-in for ApplicationProcessState (com.google.firebase:firebase-perf), which no registry here serves.
// Only the type stands here, which is all that the older files importing it use of it.
package com.google.firebase.perf.v1;

/** The performance library's state of the app process (foreground or background). */
public enum ApplicationProcessState {
}
