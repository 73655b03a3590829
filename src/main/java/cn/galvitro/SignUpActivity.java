/*
 * Sign-up screen built on LoginActivity. On creation it shows a confirmation dialog whose continue
 * button moves focus to the nickname field. A TextWatcher turns the action bar's complete button
 * on only while the nickname is non-empty. AsyncSignUpTask shows a progress dialog, runs its
 * background step, then dismisses the dialog and shows a toast when the result is false.
 */
package cn.galvitro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.galvitro.view.SimpleProgressDialogFragment;
import cn.galvitro.view.ThetaDialogFragment;

/**
 * @brief Screen for new account
 */
public class SignUpActivity extends LoginActivity {

    // complete button
    protected ToggleButton btnComplete;

    /**
     * Enables the complete button only while the nickname is non-empty. btnComplete is set in
     * onCreateOptionsMenu, so a text change before the menu is built skips the button.
     */
    private TextWatcher watchHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            if (btnComplete == null) {
                return;
            }
            // beforeTextChanged sees the text as it was before the edit, so afterTextChanged
            // decides the final state. For example, deleting the last character "a" enables the
            // button here, then afterTextChanged sees "" and disables it.
            if (text.toString().equals("")) {
                btnComplete.setEnabled(false);
            } else {
                btnComplete.setEnabled(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (btnComplete == null) {
                return;
            }
            if (text.toString().equals("")) {
                btnComplete.setEnabled(false);
            } else {
                btnComplete.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        setContentView(R.layout.activity_sign_up);

        EditText editText = (EditText) findViewById(R.id.account_name);

        // confirmation dialog for new account
        CreateAccountConfirmDialog confirmDialog = new CreateAccountConfirmDialog();
        // Shown with no tag, so the dialog cannot be looked up later by tag.
        confirmDialog.show(getFragmentManager(), null);

        // Register TextWatcher to detect changes of nickname
        editText.addTextChangedListener(watchHandler);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_complete_mode must have a menu_complete_btn item whose action view holds a
        // btn_complete_mode ToggleButton, or the next lines throw.
        getMenuInflater().inflate(R.menu.menu_complete_mode, menu);
        MenuItem actionItem = menu.findItem(R.id.menu_complete_btn);
        View actionView = actionItem.getActionView();
        // Until the nickname first changes, the button keeps whatever enabled state its layout
        // gives it.
        btnComplete = (ToggleButton) actionView.findViewById(R.id.btn_complete_mode);

        EditText text = (EditText) findViewById(R.id.account_name);

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return true;
    }


    private class AsyncSignUpTask extends AsyncTask<Void, Void, Boolean> {

        private int apiStatus = 201;
        SimpleProgressDialogFragment dialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is visible for
            // the whole background step.
            dialog = new SimpleProgressDialogFragment();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // dismissAllowingStateLoss does not throw if the activity has already saved its state
            // by the time the task finishes. The getDialog check skips a fragment whose dialog was
            // never created.
            if (dialog != null) {
                if (dialog.getDialog() != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
            // Only a false result gives feedback here: a long failure toast.
            if (!result) {
                Toast.makeText(SignUpActivity.this, R.string.text_failed_to_sign_up,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    // Display confirmation dialog fragment
    @SuppressLint("ValidFragment")
    public static class CreateAccountConfirmDialog extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Wrapping the activity in ContextThemeWrapper applies the ThetaDialog style to the
            // alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.title_create_account_confirm);
            builder.setPositiveButton(R.string.continuation,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Handler is created on the UI thread, so the focus request runs
                            // as a later message, after this click callback has returned.
                            final Activity activity = getActivity();
                            Handler hander = new Handler();
                            hander.post(new Runnable() {

                                @Override
                                public void run() {
                                    activity.findViewById(R.id.account_name).requestFocus();
                                }
                            });
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            return dialog;
        }
    }


}
