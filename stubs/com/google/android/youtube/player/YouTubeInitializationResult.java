// Stand-in for the YouTube Android Player API (YouTubeInitializationResult): no registry serves it.
// The recoverable errors offer a plain dialog whose button starts the store page for result.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Why a player could (not) be initialized. */
public enum YouTubeInitializationResult {
    /**
     * Fewer values than the library's enum, which also has, for example, UNKNOWN_ERROR and
     * SERVICE_INVALID.
     */
    SUCCESS,
    INTERNAL_ERROR,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED;

    /** True when the user can fix it (install, update or enable the player service). */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
    }

    /**
     * A dialog that explains the error and offers the fix, which is started with
     * {@code startActivityForResult(intent, requestCode)}; null for an error the user can't fix.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        if (!isUserRecoverableError()) {
            return null;
        }
        final String message;
        switch (this) {
            case SERVICE_MISSING:
                message = "The YouTube app is needed to play this video.";
                break;
            case SERVICE_DISABLED:
                message = "The YouTube app is disabled. Enable it to play this video.";
                break;
            default:
                message = "The YouTube app must be updated to play this video.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent fix = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.youtube"));
                    try {
                        activity.startActivityForResult(fix, requestCode);
                    } catch (ActivityNotFoundException e) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
