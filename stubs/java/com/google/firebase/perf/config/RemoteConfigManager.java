// Stand-in for RemoteConfigManager (com.google.firebase:firebase-perf), which no registry here serves. Only
// the type stands here: what the older files importing it use of it (VALUE_PATTERN) is not the library's
// public API.
package com.google.firebase.perf.config;

/** The performance library's reader of remote configuration values. */
public class RemoteConfigManager {
}
