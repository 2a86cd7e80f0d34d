package com.elbefen.imstarrtc.utils.screen;

import android.view.View;

/**
 * Drop-down filter of roles, linked to FilterGroupUtil: only one of the two panels is open at a
 * time, so FilterGroupUtil hides this one when it opens.
 */
public class FilterRoleUtil {
    public boolean isShowing = false;

    private View ll_list_all;

    public FilterRoleUtil(View view) {
        ll_list_all = view;
    }

    public void hide() {
        ll_list_all.setVisibility(View.GONE);
        isShowing = false;
    }
}
