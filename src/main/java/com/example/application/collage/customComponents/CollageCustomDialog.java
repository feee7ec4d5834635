package com.example.application.collage.customComponents;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.application.collage.CollageEditorActivity;
import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.R;
import com.example.application.collage.UserGalleryActivity;

/**
 * Asks whether to leave the editor without saving. Yes takes the editor's exit path, the same as
 * back after a save; no closes the dialog.
 */
public class CollageCustomDialog extends AlertDialog {

    public CollageCustomDialog(final CollageEditorActivity editor) {
        super(editor);
        setMessage(editor.getString(R.string.exit_without_saving));
        setButton(BUTTON_POSITIVE, editor.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.cmsShouldExit = true;
                if (AdsManager.getInstance() != null && !AdsManager.getInstance().showAd(editor.getString(R.string.Back))) {
                    UserGalleryActivity.CLEAR_ALL = true;
                    editor.finish();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, editor.getString(R.string.no), (DialogInterface.OnClickListener) null);
    }
}
