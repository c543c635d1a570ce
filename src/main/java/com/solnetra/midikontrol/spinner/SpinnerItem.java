/*
 * Holds a row label and a flag that ItemSpinnerAdapter reads to hide that row's icon.
 */
package com.solnetra.midikontrol.spinner;

public class SpinnerItem {
    String label;
    boolean hideIcon;

    public SpinnerItem(String label, boolean hideIcon) {
        this.label = label;
        this.hideIcon = hideIcon;
    }

    public String getLabel() {
        return this.label;
    }
}
