package com.dalroro.tribe.actionSheet;

/**
 * Told when its item of a CommonActionSheet is pressed.
 */
public interface ItemClickListener {
    void onClick();
}
