/*
 * AlertDialog assembled by its Builder. The setters only record the title, the message and each
 * button's text with its listener; create copies them into a new UpdateDialog. Each create call
 * returns a fresh dialog, so one Builder can produce several.
 */
package com.galvitro.sns.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog that offers the app update: a title, the update's description, and the buttons to
 * update now or later.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * The context is kept until create, which builds the dialog with it.
         */
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * create does not show the dialog; the caller calls show on the result.
         */
        public UpdateDialog create() {
            UpdateDialog dialog = new UpdateDialog(context);
            // Title and message are set even when null, while each button is added only when its
            // text was set.
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveButtonText != null) {
                // Only the text decides whether the button appears; the listener may be null.
                dialog.setButton(BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
            }
            return dialog;
        }
    }
}
