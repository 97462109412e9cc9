// Stand-in for the Firebase component type that app.cache.net.LottieCache hands out through a
// provider, under its shrunk name; Firebase is not served here. No member is used.
package je;

public interface m_2 {
}
