package com.renmeza.tz.dalaliapp;

import android.view.View;

/**
 * Callback for clicks on links in text
 */

public interface TextLinkClickListener {
    /**
     * clickedString is the tapped text and dataString is the data attached to it.
     */
    void onTextLinkClick(View textView, String clickedString, String dataString);
}
