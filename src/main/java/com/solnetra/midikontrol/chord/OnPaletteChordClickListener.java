/*
 * Callback fired with the tapped palette button; ChordFragment appends a song chord.
 */
package com.solnetra.midikontrol.chord;

public interface OnPaletteChordClickListener {
    void onPaletteChordClicked(PaletteChordButton button);
}
