// Stand-in for com.adityak:browsemyfiles (not served by any registry): the selection mode that
// MainActivity passes to FileChooser as the int extra "SELECTION_MODE" (its ordinal).
package com.aditya.filebrowser;

public class Constants {
    public enum SELECTION_MODES {
        SINGLE_SELECTION
    }
}
