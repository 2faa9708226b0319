/*
 * Declares a callback with one no-argument method for reporting a long click on an item.
 */
package com.quasavel.quasavel.listener;

public interface MyLongClickListener {
    public void onItemLongClick();
}
