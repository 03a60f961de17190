/*
 * Handles the buttons of the storage-permission rationale dialog that Gallery133300 shows from its
 * wallpaper menu action. The request is sent with the activity's pendingRequestCode, so a grant
 * arrives in that activity's onRequestPermissionsResult and sets the selected photo as wallpaper.
 */
package com.mivorio.dev554305.app760881;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {
    final Gallery133300 activity;

    PermissionRationaleListener(Gallery133300 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(
            final DialogInterface dialog,
            final int which
    ) {
        switch (which) {
            // Only the positive button requests the permission; any other just closes the dialog.
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(activity, new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.pendingRequestCode);
                break;
        }
    }
}
