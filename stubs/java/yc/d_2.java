// Stand-in for Firebase Crashlytics' FileStore, under the shrunk name app.cache.net.LottieCache
// reads its settings file from; Crashlytics is not served here. b gives the named file in the
// store's common directory.
package yc;

import java.io.File;

public interface d_2 {
  File b(String fileName);
}
