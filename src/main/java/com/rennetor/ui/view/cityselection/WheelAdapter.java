package com.rennetor.ui.view.cityselection;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * @return the item's text by the index
     */
    String getItem(int index);

    
	/**
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * @return the maximum length of the item's text
	 */
	int getMaximumLength();
}
