package com.taltania.zcanitappenterprise.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Leaves the views showing their values but takes no focus, click or long click, so a user can
     * neither type in them nor open their keyboard.
     */
    public static void disableViewClickEvent(View... views) {
        for (View view : views) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setClickable(false);
            view.setLongClickable(false);
        }
    }

}
