/*
 * Picks the HUD enter or exit animation resource for a gravity: slides for top and bottom, fades
 * for center, and INVALID (-1) for any other value.
 */
package com.calnerix.watermelonraised.svprogresshud;

import android.view.Gravity;

import com.calnerix.watermelonraised.R;

public class SVProgressHUDAnimateUtil {

    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animId = INVALID;
        // Matches exact constants only, so combined flags such as Gravity.TOP |
        // Gravity.CENTER_HORIZONTAL fall to the default.
        switch (gravity) {
            case Gravity.TOP:
                animId = isInAnimation ? R.anim.svslide_in_top
                        : R.anim.svslide_out_top;
                break;
            case Gravity.BOTTOM:
                animId = isInAnimation ? R.anim.svslide_in_bottom
                        : R.anim.svslide_out_bottom;
                break;
            case Gravity.CENTER:
                animId = isInAnimation ? R.anim.svfade_in_center
                        : R.anim.svfade_out_center;
                break;
            default:
                animId = INVALID;
        }
        return animId;
    }

}
