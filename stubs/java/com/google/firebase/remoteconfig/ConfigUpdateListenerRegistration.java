// Stand-in for ConfigUpdateListenerRegistration (com.google.firebase:firebase-config), which no registry here serves.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
