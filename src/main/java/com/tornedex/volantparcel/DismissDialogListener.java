/*
 * Dialog button handler that closes the dialog it belongs to, whatever button was pressed.
 */
package com.tornedex.volantparcel;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(MenuActivity menuActivity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
