package com.drabeza.ManageDevice;

/**
 * An item browsed on a speaker, known by its name.
 */
public class DataItem {
    private final String itemName;

    public DataItem(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
