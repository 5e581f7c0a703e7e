package com.sysafen.ezteditor.feature.editor;

public final class EditorSheetsBiFunction implements kotlin.jvm.functions.Function2 {
  public final int kind;

  /**
   * Both kinds build into the LinearLayout and AppDialog given at call time. Construction fixes
   * only the title and items, or the page setup and callback.
   */
  public final android.content.Context context;

  // The menu title (kind 0) or the page setup (kind 1).
  public final Object data;

  // The menu items (kind 0) or the result callback (kind 1).
  public final Object extra;

  public EditorSheetsBiFunction(android.content.Context context, com.sysafen.ezteditor.core.engine.PageSetup pageSetup, mo.l callback) {
    this.kind = 1;
    this.context = context;
    this.data = pageSetup;
    this.extra = callback;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    // Any kind but 0 is treated as page setup; only the constructors keep kind at 0 or 1.
    switch (this.kind) {
      case 0:
        return EditorSheets.buildMenu((java.lang.String) this.data, this.context, (java.util.List) this.extra, (android.widget.LinearLayout) obj, (id.AppDialog) obj2);
      default:
        return EditorSheets.buildPageSetup(this.context, (com.sysafen.ezteditor.core.engine.PageSetup) this.data, (mo.l) this.extra, (android.widget.LinearLayout) obj, (id.AppDialog) obj2);
    }
  }

  public EditorSheetsBiFunction(android.content.Context context, java.lang.String title, java.util.List items) {
    this.kind = 0;
    this.data = title;
    this.context = context;
    this.extra = items;
  }
}
