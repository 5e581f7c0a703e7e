/*
 * Callbacks for each action in the document viewer's options menu, such as bookmarking, printing,
 * sharing and converting.
 */
package com.briteto.interfaces;

public interface OnOptionListener {

    void onAutoScrollView();

    void onBookmark();

    void onTextMode();

    void onSetPassword();

    void onHorizontalView();

    void onPrint();

    void onShare();

    void onTextToSpeech();

    void onPDFToDocx();

    void onCompressPDF();

    void onGotoPage();
}
