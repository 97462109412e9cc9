// Stand-in for the javax.inject Provider that Firebase's generated factories implement, under the
// shrunk name app.cache.net.LottieCache implements (javax.inject is not on the app's class path).
package zf;

public interface a_2<T> {
  T get();
}
