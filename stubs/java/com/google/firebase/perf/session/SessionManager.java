// Stand-in for SessionManager (com.google.firebase:firebase-perf), which no registry here serves. Only the
// type stands here: what the older files importing it use of it (queueTracker, player, QueueTracker) is not
// the library's public API.
package com.google.firebase.perf.session;

/** The performance library's session holder. */
public class SessionManager {
}
