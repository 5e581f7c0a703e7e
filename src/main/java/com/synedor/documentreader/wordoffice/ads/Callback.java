/*
 * Single no-argument method for handing a notification action to callers.
 */
package com.synedor.documentreader.wordoffice.ads;

public interface Callback {

    void callback();
}
