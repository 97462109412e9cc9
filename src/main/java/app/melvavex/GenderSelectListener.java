/*
 * Item listener for the gender list. It records the tapped row in two mutable holders, the index
 * and the label, and does not close the dialog. A GenderDialogClickListener given the same holders
 * applies them later.
 */
package app.melvavex;

import android.content.DialogInterface;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class GenderSelectListener implements DialogInterface.OnClickListener {
    public final IntRef selectedIndex;
    public final ObjectRef selectedGender;
    public final String[] genders;

    public GenderSelectListener(IntRef selectedIndex, ObjectRef selectedGender, String[] genders) {
        this.selectedIndex = selectedIndex;
        this.selectedGender = selectedGender;
        this.genders = genders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final IntRef index = (IntRef) selectedIndex;
        final ObjectRef gender = (ObjectRef) selectedGender;
        final String[] genderArray = (String[]) genders;

        Intrinsics.checkNotNullParameter(index, "$selectedIndex");
        Intrinsics.checkNotNullParameter(gender, "$selectedGender");
        Intrinsics.checkNotNullParameter(genderArray, "$genders");

        // which must be a valid index into genders, or the array read throws. For example, tapping
        // row 1 stores 1 in the index holder and genders[1] in the label holder.
        index.element = which;
        String str = genderArray[which];
        Intrinsics.checkNotNullExpressionValue(str, "genders[which]");
        gender.element = str;
    }
}
