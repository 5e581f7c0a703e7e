/*
 * Records a session's view without keeping it alive, holding only a weak reference plus the class
 * name captured up front, the owner and a custom id.
 */
package app.omid;

import android.view.View;

import adsession.ViewOwner;
import app.util.ref.WeakObjectRef;

public final class ViewSessionInfo {
    public final WeakObjectRef viewRef;
    public final String viewClassName;
    public final ViewOwner owner;
    public final String customId;

    public ViewSessionInfo(View view, ViewOwner owner, String customId) {
        this.viewRef = new WeakObjectRef(view);
        this.viewClassName = view.getClass().getCanonicalName();
        this.owner = owner;
        this.customId = customId;
    }
}
