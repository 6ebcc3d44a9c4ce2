/*
 * Dialog button listener that just dismisses the dialog, whichever button was pressed.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
    final KDNativeStore store;
    
    DismissListener(KDNativeStore store)
    {
        this.store = store;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
