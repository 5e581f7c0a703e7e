package com.sysafen.ezteditor.feature.editor;

public final class EditorSheetsBiFunction implements kotlin.jvm.functions.Function2 {
  public final int kind;

  /**
   * Page setup builds into the LinearLayout and dialog given at call time; construction fixes the
   * page setup and callback. (Kind 0, the menu builder of an older sheet version, was dropped:
   * nothing constructs it and EditorSheets now builds its menus through SheetDialogs.)
   */
  public final android.content.Context context;

  // The page setup.
  public final Object data;

  // The result callback.
  public final Object extra;

  public EditorSheetsBiFunction(android.content.Context context, com.sysafen.ezteditor.core.engine.PageSetup pageSetup, kotlin.jvm.functions.Function1 callback) {
    this.kind = 1;
    this.context = context;
    this.data = pageSetup;
    this.extra = callback;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    EditorSheets.buildPageSetup(this.context, (com.sysafen.ezteditor.core.engine.PageSetup) this.data, (kotlin.jvm.functions.Function1) this.extra, (android.widget.LinearLayout) obj, (com.google.android.material.bottomsheet.BottomSheetDialog) obj2);
    return kotlin.Unit.INSTANCE;
  }
}
