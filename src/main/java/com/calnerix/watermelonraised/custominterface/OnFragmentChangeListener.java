/*
 * Single callback whose boolean argument reports whether something is empty.
 */
package com.calnerix.watermelonraised.custominterface;

public interface OnFragmentChangeListener {

    public void onchange(boolean isEmpty);
}
