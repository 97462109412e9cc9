// Stand-in for PerfMetric (com.google.firebase:firebase-perf), which no registry here serves. Only
// newBuilder and its Builder type stand here; the builder internals the older file also uses are the
// library's own.
package com.google.firebase.perf.v1;

/** The performance library's metric message. */
public final class PerfMetric {

    /** Builds a metric message. */
    public static final class Builder {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
