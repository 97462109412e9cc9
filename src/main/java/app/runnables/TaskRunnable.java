/*
 * Wraps one of two deferred calls as a Runnable. The constructor used sets kind, and run() casts
 * target and arg back to that constructor's types and passes index along.
 */
package app.runnables;

import java.util.Objects;

public final class TaskRunnable implements Runnable {

  // Selects which of the two actions run() performs.
  public final int kind;
  public final Object target, arg;

  public final int index;

  /**
   * Builds a kind 0 task. run() later calls target.c.a(index, arg), so arg may be any object.
   */
  public TaskRunnable(androidx.profileinstaller.a_2 target, int index, Object arg) {
    this.kind = 0;
    this.target = target;
    this.index = index;
    this.arg = arg;
  }

  /**
   * Builds a kind 1 task. Here arg comes before index, which is the reverse of the other
   * constructor's order.
   */
  public TaskRunnable(com.google.android.exoplayer2.drm.e_2.a_2 target, com.google.android.exoplayer2.drm.e_2 arg, int index) {
    this.kind = 1;
    this.target = target;
    this.arg = arg;
    this.index = index;
  }

  @Override public final void run() {
    final androidx.profileinstaller.a_2 touchHandler;
    final Object data;
    final com.google.android.exoplayer2.drm.e_2.a_2 drmSessionHandler;
    final com.google.android.exoplayer2.drm.e_2 drmSessionManager;

    switch (kind) {
      case 0:
        touchHandler = (androidx.profileinstaller.a_2)target;
        final int state = index;
        data = arg;
        touchHandler.c.a(state, data);
        break;
      // Every kind other than 0 lands here, though the constructors only ever set 0 or 1.
      default:
        drmSessionHandler = (com.google.android.exoplayer2.drm.e_2.a_2)target;
        drmSessionManager = (com.google.android.exoplayer2.drm.e_2)arg;
        final int event = index;
        // Throws NullPointerException early if either value is null, before fields a and b are
        // read.
        Objects.requireNonNull(drmSessionHandler);
        Objects.requireNonNull(drmSessionManager);
        drmSessionManager.O(drmSessionHandler.a, drmSessionHandler.b, event);
        break;
    }
  }
}
