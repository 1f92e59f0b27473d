/*
 * CameraUtils holds helpers for the legacy android.hardware.Camera API. One finds a back-facing
 * camera, and the other picks a preview size close to a target height and a recording profile's
 * aspect ratio.
 */
package com.belvofen.fulcrum.util;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.List;

public class CameraUtils {
    /**
     * This returns the index of the first back-facing camera, or -1 if there is none. Callers must
     * check for -1 before opening a camera with it.
     */
    public static int getRearCameraID() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    public static void setOptimalPreviewSize(Camera.Parameters cameraParameters, CamcorderProfile camcorderProfile, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;

        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
        // A 1920x1080 profile gives a target ratio of about 1.778.
        double targetRatio = (double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
        Camera.Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;

        // Sizes more than 0.1 from the target ratio are skipped. For a target height of 720, a
        // 1280x720 size (ratio 1.778) is kept, and 640x480 (ratio 1.333) is skipped. Because the
        // comparison is strict, the earlier size wins a tie in height difference.
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - targetHeight);
            }
        }

        // If no size fits the ratio, the aspect rule is dropped and the size closest in height is
        // taken.
        if (optimalSize == null) {
            minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // The preview size is only set when the supported list gave a candidate, so an empty list
        // leaves the parameters unchanged.
        if (optimalSize != null) {
            cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }
    }
}
