/*
 * Shows a plain list dialog and can block until it closes, returning the tapped label. Tapping an
 * item stores its string, the list then dismisses, and the dismiss listener releases the Lock
 * wait.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synolix.telegraphpublisher.R;

public final class Select {
    public String returnValue;
    public AlertDialog alertDialog;
    public AlertDialog.Builder alertDialogBuilder;

    public Select(Context context,String title,String[] items,boolean showApplicationIcon){
        this.alertDialogBuilder  = new AlertDialog.Builder(context);
        this.alertDialogBuilder.setTitle(title).setItems(items,new ItemClickListener(items));
        if(showApplicationIcon)
            this.alertDialogBuilder.setIcon(R.drawable.ic_launcher);
    }

    public final void show(){
        this.alertDialogBuilder.show();
    }

    public final String waitUntilDismiss(){
        // Cleared before every wait so that a dismissal without a tap cannot return an earlier
        // choice.
        this.returnValue = null;
        Lock.prepare();
        this.alertDialog = alertDialogBuilder.show();
        this.alertDialog.setOnDismissListener(new DismissListener());
        Lock.lock();
        // Null if the list closes without a tap.
        return this.returnValue;
    }

    private final class ItemClickListener implements DialogInterface.OnClickListener{

        public void onClick(DialogInterface dialog,int which){
            // which is the position in the array given to the constructor, so labels come back
            // exactly as passed in.
            returnValue = items[which];
        }

        private final String[] items;

        public ItemClickListener(String[] items){
            this.items = items;
        }
    }

    private final class DismissListener implements DialogInterface.OnDismissListener{

        public void onDismiss(DialogInterface dialog){
            Lock.unLock();
        }
    }
}
