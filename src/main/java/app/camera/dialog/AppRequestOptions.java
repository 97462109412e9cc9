package app.camera.dialog;

import android.graphics.drawable.Drawable;

/**
 * Each override casts the superclass result to AppRequestOptions, so chained calls keep this type.
 * A superclass returning another class would throw ClassCastException.
 */
public final class AppRequestOptions extends a8.h_2 {
    @Override
    public final a8.a_2 C(i7.l_2 value) {
        // Goes to D with true rather than to super.C.
        return (AppRequestOptions) D(value, true);
    }

    @Override
    public final a8.a_2 A(float value) {
        return (AppRequestOptions) super.A(value);
    }

    @Override
    public final a8.a_2 B(boolean value) {
        return (AppRequestOptions) super.B(value);
    }

    @Override
    public final a8.a_2 G() {
        return (AppRequestOptions) super.G();
    }

    @Override
    public final AppRequestOptions b(a8.a_2<?> other) {
        return (AppRequestOptions) super.b(other);
    }

    @Override
    public final AppRequestOptions k(Drawable drawable) {
        return (AppRequestOptions) super.k(drawable);
    }

    @Override
    public final AppRequestOptions l(int value) {
        return (AppRequestOptions) super.l(value);
    }

    @Override
    public final AppRequestOptions z(i7.f_2 value) {
        return (AppRequestOptions) super.z(value);
    }

    @Override
    public final a8.a_2 c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public final Object clone() {
        // clone reuses f_4 instead of super.clone, matching f_4 below.
        return (AppRequestOptions) super.f_4();
    }

    @Override
    public final a8.a_2 e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public final a8.a_2 f_4() {
        return (AppRequestOptions) super.f_4();
    }

    @Override
    public final a8.a_2 g(Class value) {
        return (AppRequestOptions) super.g(value);
    }

    @Override
    public final a8.a_2 h(k7.l_2 value) {
        return (AppRequestOptions) super.h(value);
    }

    @Override
    public final a8.a_2 i(r7.l_2 value) {
        return (AppRequestOptions) super.i(value);
    }

    @Override
    public final a8.a_2 j(int value) {
        return (AppRequestOptions) super.j(value);
    }

    @Override
    public final a8.a_2 m(Drawable drawable) {
        return (AppRequestOptions) super.m(drawable);
    }

    @Override
    public final a8.a_2 o() {
        // Sets G directly and returns this without calling super.
        G = true;
        return this;
    }

    @Override
    public final a8.a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    public final a8.a_2 q() {
        return (AppRequestOptions) super.q();
    }

    @Override
    public final a8.a_2 r() {
        return (AppRequestOptions) super.r();
    }

    @Override
    public final a8.a_2 t(int first, int second) {
        return (AppRequestOptions) super.t(first, second);
    }

    @Override
    public final a8.a_2 u(int value) {
        return (AppRequestOptions) super.u(value);
    }

    @Override
    public final a8.a_2 v(Drawable drawable) {
        return (AppRequestOptions) super.v(drawable);
    }

    @Override
    public final a8.a_2 w(com.bumptech.glide.j_2 value) {
        return (AppRequestOptions) super.w(value);
    }

    @Override
    public final a8.a_2 y(i7.g_2 option, Object value) {
        return (AppRequestOptions) super.y(option, value);
    }
}
