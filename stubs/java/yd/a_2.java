// Stand-in for the Firebase module, under its shrunk name, whose provider field c
// app.cache.net.LottieCache returns; Firebase is not served here.
package yd;

public class a_2 {
  public nd.b_2<je.m_2> c;
}
