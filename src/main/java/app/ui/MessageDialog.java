/*
 * Builds a themed dialog from the message_dialog layout with an optional title, up to two buttons
 * and an optional custom content view. Builder collects the labels and listeners. create() then
 * inflates the layout, shows or hides each part depending on which texts were set, and wires the
 * clicks so the caller's listener runs before the dialog is dismissed. getPositiveButton looks the
 * OK button up again on the built dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public final class MessageDialog extends Dialog {

    public static final class Builder {
        public final Context context;
        /**
         * Holds the text for the title view; create() shows the title only when this is non-null.
         */
        public String negativeText;
        public String positiveText;
        /**
         * Holds the label of the cancel button; when it is null, create() hides the whole cancel
         * container.
         */
        public String negativeText2;

        /**
         * Default for every listener: it dismisses the dialog it receives. Setters given a null
         * listener keep whatever listener was already there, so this default stays in place.
         */
        public final DismissClickListener noopListener = new DismissClickListener();
        public DialogInterface.OnClickListener negativeListener = noopListener;

        public DialogInterface.OnClickListener positiveListener = noopListener;

        public DismissClickListener defaultListener = noopListener;

        /**
         * When non-null, this replaces all children of the _id_content view, at full width and
         * wrapped height.
         */
        public View customView;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(final int resId, final DialogInterface.OnClickListener listener) {
            negativeText2 = (String) context.getText(resId);
            if (listener != null) {
                negativeListener = listener;
            }
            return this;
        }

        public Builder setNegativeButton(final String text, final DialogInterface.OnClickListener listener) {
            negativeText2 = text;
            if (listener != null) {
                negativeListener = listener;
            }
            return this;
        }

        public Builder setPositiveButton(final int resId, final DialogInterface.OnClickListener listener) {
            positiveText = (String) context.getText(resId);
            if (listener != null) {
                positiveListener = listener;
            }
            return this;
        }

        public MessageDialog create() {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context);
            final View layout = inflater.inflate(R.layout.message_dialog, null);
            // The same inflated instance is set again as content at the end of create(), and every
            // view lookup below goes through it.
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // show the title if one was set
            if (negativeText != null) {
                layout.findViewById(R.id._id_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id._id_title)).setText(negativeText);
            }

            // if positive button is clicked, close the custom dialog
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id._id_btn_ok)).setText(positiveText);
                if (positiveListener != null) {
                    layout.findViewById(R.id._id_btn_ok).setOnClickListener(new View.OnClickListener() {
                        // The caller's listener runs first and the dialog is dismissed afterwards,
                        // so listeners do not need to dismiss it themselves.
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                layout.findViewById(R.id._id_btn_ok).setVisibility(View.GONE);
            }
            // if negative button is clicked, close the custom dialog
            if (negativeText2 != null) {
                ((Button) layout.findViewById(R.id._id_btn_cancel)).setText(negativeText2);
                if (negativeListener != null) {
                    layout.findViewById(R.id._id_btn_cancel).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // With no cancel label, the cancel container is hidden and the OK button switches
                // to the btn_dialog background.
                layout.findViewById(R.id.cancel_btn_container).setVisibility(View.GONE);
                layout.findViewById(R.id._id_btn_ok).setBackgroundResource(R.drawable.btn_dialog);
            }

            // The extra content area is hidden in every dialog this builder makes.
            layout.findViewById(R.id._id_extra_content).setVisibility(View.GONE);

            if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id._id_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id._id_content)).addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            return dialog;

        }

        public static final class DismissClickListener implements DialogInterface.OnClickListener {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

    }

    public MessageDialog(Context context) {
        super(context, R.style.Theme_Light_Dialog);
    }

    /**
     * Looks up the OK button in the current content. On a dialog not built by create() the id may
     * be absent, giving null. When no positive text was set, the button exists but is GONE.
     */
    public Button getPositiveButton() {
        return (Button) findViewById(R.id._id_btn_ok);
    }

}
