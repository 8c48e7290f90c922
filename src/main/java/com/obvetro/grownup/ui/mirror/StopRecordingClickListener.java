/*
 * Dialog button handler that stops any active CameraX recording held by the record dialog, clears
 * the fragment's recording reference and returns it to the script page.
 */
package com.obvetro.grownup.ui.mirror;

import android.content.DialogInterface;

import androidx.camera.video.Recording;

public final class StopRecordingClickListener implements DialogInterface.OnClickListener {
    public final MirrorPracticeRecordDialogFragment fragment;

    public StopRecordingClickListener(MirrorPracticeRecordDialogFragment mirrorPracticeRecordDialogFragment) {
        this.fragment = mirrorPracticeRecordDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MirrorPracticeRecordDialogFragment dialog = this.fragment;
        Recording recording = dialog.getRecording();
        if (recording != null) {
            recording.stop();
        }
        // The reference is cleared even when no recording was active, so no stopped Recording
        // stays referenced after the click.
        dialog.setRecording(null);
        dialog.returnToScriptPage();
    }
}
