/*
 * Holds a list of texts seeded with the constructor's string, next to the owning session info.
 */
package model;

import java.util.ArrayList;

import app.omid.ViewSessionInfo;

public final class LinkedText {

    public final ArrayList texts = new ArrayList();
    public final ViewSessionInfo owner;

    public LinkedText(ViewSessionInfo viewSessionInfo, String string) {
        this.owner = viewSessionInfo;
        texts.add(string);
    }
}
