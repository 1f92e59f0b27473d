/*
 * Holds one CamcorderProfile quality constant, 720p unless another is given, and maps it to a
 * label for display. The value never changes after construction.
 */
package com.belvofen.fulcrum.util;

import android.media.CamcorderProfile;

/**
 * A video capture quality, one of the CamcorderProfile.QUALITY_* values, with its label.
 */
public class FulcrumCamcorderProfile {

    private static final int DEFAULT_QUALITY = CamcorderProfile.QUALITY_720P;

    private final int mQuality;

    public FulcrumCamcorderProfile() {
        this(DEFAULT_QUALITY);
    }

    public FulcrumCamcorderProfile(int quality) {
        mQuality = quality;
    }

    public int getCamcorderProfile() {
        // Returns the raw quality constant, not a CamcorderProfile object.
        return mQuality;
    }

    public String getUserFriendlyString() {
        switch (mQuality) {
            case CamcorderProfile.QUALITY_2160P:
                return "2160p (4K)";
            case CamcorderProfile.QUALITY_1080P:
                return "1080p (Full HD)";
            case CamcorderProfile.QUALITY_720P:
                return "720p (HD)";
            case CamcorderProfile.QUALITY_480P:
                return "480p (SD)";
            case CamcorderProfile.QUALITY_HIGH:
                return "High";
            case CamcorderProfile.QUALITY_LOW:
                return "Low";
            default:
                // Any other quality constant is shown as its bare number.
                return String.valueOf(mQuality);
        }
    }
}
