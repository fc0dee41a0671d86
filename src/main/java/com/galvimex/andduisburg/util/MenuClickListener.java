/*
 * Callback that hands the int id of a clicked menu entry to its implementer.
 */
package com.galvimex.andduisburg.util;

public interface MenuClickListener {

    void onMenuClicked(int id);
}
