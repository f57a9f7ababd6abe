// Stand-in for the com.shizhefei.view.indicator library (not served by any registry): only the
// members this app calls, plus what ScrollIndicatorView needs to draw the bar.
package com.shizhefei.view.indicator.slidebar;

/**
 * The bar drawn along the bottom of the selected tab.
 */
public interface ScrollBar {

    /**
     * Width of the bar under the tab at position, which is tabWidth wide.
     */
    int getWidth(int position, int tabWidth);

    int getHeight(int tabHeight);

    int getColor();
}
