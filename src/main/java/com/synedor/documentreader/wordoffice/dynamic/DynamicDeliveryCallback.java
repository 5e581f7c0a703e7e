/*
 * Receives events from installing a named module: failure or cancel with the module name, download
 * progress in percent and bytes, download completion, and install success.
 */
package com.synedor.documentreader.wordoffice.dynamic;

import org.jetbrains.annotations.NotNull;

public interface DynamicDeliveryCallback {
    void onFailed(@NotNull String moduleName);
    void onInstallSuccess();
    void onCanceled(@NotNull String moduleName);
    void onDownloadCompleted();
    void onDownloading(int percent, long totalBytesToDownloaded, long totalBytesDownloaded);
}
