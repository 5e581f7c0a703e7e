/*
 * Suspend-style seam that posts text and completes its Continuation with the reply string.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.coroutines.Continuation;

public interface DocumentTextTransport {
    Object post(String text, Continuation<? super String> continuation);
}
