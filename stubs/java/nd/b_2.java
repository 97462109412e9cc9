// Stand-in for Firebase's com.google.firebase.inject.Provider, under the shrunk name
// app.cache.net.LottieCache uses; Firebase components are not served here.
package nd;

public interface b_2<T> {
  T get();
}
