/*
 * Builds an alert dialog showing the caller's message with one positive button labelled from the
 * ok string; its null listener means a press only dismisses the dialog.
 */
package com.example.application.collage.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.application.collage.R;

/** A message with an OK button that closes it. */
public class CollageCustomDialogOk extends AlertDialog {

    public CollageCustomDialogOk(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
