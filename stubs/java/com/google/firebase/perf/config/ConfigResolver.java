// Stand-in for ConfigResolver (com.google.firebase:firebase-perf), which no registry here serves. Only the
// type stands here, which is all that the older files importing it use of it.
package com.google.firebase.perf.config;

/** The performance library's resolved configuration. */
public class ConfigResolver {
}
