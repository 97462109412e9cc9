// Stand-in for ExoPlayer's SequenceableLoader (com.google.android.exoplayer2.source), under the
// shrunk name the app's merged class app.cache.net.LottieCache implements; ExoPlayer is not served
// by any registry here. Members: buffered position, continue loading, is loading, next load
// position, re-evaluate buffer.
package w9;

public interface e0_2 {
  long b();

  boolean c(long positionUs);

  boolean d();

  long g();

  void h(long positionUs);
}
