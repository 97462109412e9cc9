/*
 * Implements a set of small callbacks for Android, Material, Play services tasks and several
 * interfaces from other packages, all on one class. The int kind chosen at construction selects
 * the behaviour only in c() and b(); every other callback ignores it. The shared VARIANT_
 * constants cover kinds 0 through 17, so callers can reuse one instance per kind instead of
 * allocating. No method keeps state beyond kind, so an instance can serve any number of calls in
 * any order.
 */
package app.veltenia;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.util.JsonReader;
import android.view.View;

import com.teltavio.lollipop.veltenia.VelteNiaWelcomeFragment;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.regex.Pattern;

public final class CallbackHub implements com.google.android.material.tabs.c_2.b_2, g8.h_2, q8.t_2.a_2, u8.e_2, a9.k_2,
        m9.p_2.g_2, y9.f_2.a_2, com.google.android.material.internal.i_2.a_2, wc.a_2.a_3, SuccessContinuation {
    /**
     * Each constant's name matches the kind it wraps, so VARIANT_7 is the instance whose c()
     * returns a c9.b_2.
     */
    public static final CallbackHub VARIANT_0 = new CallbackHub(0);
    public static final CallbackHub VARIANT_1 = new CallbackHub(1);
    public static final CallbackHub VARIANT_2 = new CallbackHub(2);
    public static final CallbackHub VARIANT_3 = new CallbackHub(3);
    public static final CallbackHub VARIANT_4 = new CallbackHub(4);
    public static final CallbackHub VARIANT_5 = new CallbackHub(5);
    public static final CallbackHub VARIANT_6 = new CallbackHub(6);
    public static final CallbackHub VARIANT_7 = new CallbackHub(7);
    public static final CallbackHub VARIANT_8 = new CallbackHub(8);
    public static final CallbackHub VARIANT_9 = new CallbackHub(9);
    public static final CallbackHub VARIANT_10 = new CallbackHub(10);
    public static final CallbackHub VARIANT_11 = new CallbackHub(11);
    public static final CallbackHub VARIANT_12 = new CallbackHub(12);
    public static final CallbackHub VARIANT_13 = new CallbackHub(13);
    public static final CallbackHub VARIANT_14 = new CallbackHub(14);
    public static final CallbackHub VARIANT_15 = new CallbackHub(15);
    public static final CallbackHub VARIANT_16 = new CallbackHub(16);
    public static final CallbackHub VARIANT_17 = new CallbackHub(17);
    /**
     * Read only by c() and b(); the other callbacks behave the same whatever its value.
     */
    public final int kind;

    @Override
    public final a9.h_2[] c() {
        a9.h_2[] created;
        // Builds a fresh array on each call: kind 6 gives an empty array, 7 and 8 give one
        // specific element each, and every other kind, for example 0 or 17, falls to default and
        // gets a single l9.a_2.
        switch (this.kind) {
            case 6:
                created = new a9.h_2[0];
                break;
            case 7:
                created = new a9.h_2[]{new c9.b_2()};
                break;
            case 8:
                created = new a9.h_2[]{new h9.g_2(0)};
                break;
            default:
                created = new a9.h_2[]{new l9.a_2()};
                break;
        }
        return created;
    }

    @Override
    public final int e(Object obj) {
        // Ranks an m9.l_2 by its name: "OMX.google..." or "c2.android..." scores 1, the exact name
        // "OMX.MTK.AUDIO.DECODER.RAW" scores -1 only while ta.f0.a is below 26, and anything else
        // scores 0.
        m9.l_2 codecInfo = (m9.l_2) obj;
        Pattern pattern = m9.p_2.a;
        String name = codecInfo.a;
        if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
            return 1;
        }
        return (ta.f0.a < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW")) ? -1 : 0;
    }

    public CallbackHub(int i) {
        this.kind = i;
    }

    @Override
    public final void a(ValueAnimator valueAnimator, View view) {
        // The animator must produce Float values, since the cast fails on any other animated type.
        view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    @Override
    public final Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        g8.b_2 storeConstant = q8.t_2.s;
        // True when the cursor holds at least one row, false for an empty result.
        return Boolean.valueOf(cursor.getCount() > 0);
    }

    @Override
    public final Object b(JsonReader jsonReader) throws IOException {
        // Kind 15 reads with wc.a_2.b; every other kind uses wc.a_2.a.
        switch (this.kind) {
            case 15:
                return wc.a_2.b(jsonReader);
            default:
                return wc.a_2.a(jsonReader);
        }
    }

    @Override
    public final void d(TabLayout.g_2 tab, int position) {
        int welcomeDefault = VelteNiaWelcomeFragment.defaultValue;
    }

    /**
     * The exception is dropped here: nothing is logged or rethrown.
     */
    @Override
    public final void g(Exception exc) {
    }

    @Override
    public final Task then(Object obj) {
        ke.e_2 result = (ke.e_2) obj;
        // The input is cast but not used, and the returned task is already complete with a null
        // result.
        return Tasks.forResult(null);
    }
}
