// Stand-in for ConfigUpdate (com.google.firebase:firebase-config), which no registry here serves.
package com.google.firebase.remoteconfig;

import java.util.Set;

public abstract class ConfigUpdate {
    public abstract Set<String> getUpdatedKeys();
}
