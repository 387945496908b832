package com.base.utils;

/**
 * Told when an uploading dialog ran out of time.
 */
public interface SelnevikDialogCallback {
    void timeOut();
}
