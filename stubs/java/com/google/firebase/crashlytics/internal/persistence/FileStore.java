// Stand-in for Firebase Crashlytics' FileStore, from which app.cache.net.LottieCache reads its
// settings file; Crashlytics is not served here. getCommonFile gives the named file in the store's
// common directory.
package com.google.firebase.crashlytics.internal.persistence;

import java.io.File;

public interface FileStore {
  File getCommonFile(String fileName);
}
