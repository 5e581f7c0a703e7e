// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: what a tap on a page hit.
package com.artifex.mupdfdemo;

/** What a tap on a page landed on. */
public enum Hit {
    Nothing, Widget, Annotation
}
