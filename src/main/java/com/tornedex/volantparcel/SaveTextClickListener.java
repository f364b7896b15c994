/*
 * Dialog button handler that saves the typed text as the activity's comment and shows it.
 */
package com.tornedex.volantparcel;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class SaveTextClickListener implements DialogInterface.OnClickListener {

    final MenuActivity activity;
    final EditText text;

    SaveTextClickListener(MenuActivity activity, EditText text) {

        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The comment is stored even when empty, but the description view changes only for
        // non-empty text, so an empty entry leaves the old text showing.
        activity.comment = text.getText().toString();

        if (!TextUtils.isEmpty(activity.comment)) {
            activity.descriptionView.setText(activity.comment);
        }
        dialog.dismiss();
    }
}
