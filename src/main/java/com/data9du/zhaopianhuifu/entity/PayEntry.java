/*
 * Holds the immutable outcome of one recovery run, which PayViewModel sets on its LiveData on the
 * main thread.
 */
package com.data9du.zhaopianhuifu.entity;

/**
 * Result of a recovery started by PayViewModel.
 */
public class PayEntry {

    private boolean success;

    public PayEntry(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
