package com.sysafen.ezteditor.feature.editor;

/**
 * captured's type follows kind: a String for setFontName (0), a Map (2), a Locale (other). obj
 * must match the same kind. (Kind 1, an older fragment version's font label on a Context, was
 * dropped: nothing constructs it and EditorFragment has no such step.)
 */
public final class EditorFunction implements kotlin.jvm.functions.Function1 {
  public final java.lang.Object captured;

  public final int kind;

  public EditorFunction(java.lang.Object captured, int kind) {
    this.kind = kind;
    this.captured = captured;
  }

  @Override
  public final java.lang.Object invoke(java.lang.Object obj) {
    switch (this.kind) {
      case 0:
        return EditorViewModel.setFontName((java.lang.String) this.captured, (com.sysafen.ezteditor.feature.editor.PendingTypingFormat) obj);
      case 2:
        return EditorViewModel.matchesProofreadIssue((java.util.Map) this.captured, (com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewIssue) obj);
      default:
        {
        // ReadAloudController's voice filter: an offline voice of the locale's language.
        android.speech.tts.Voice voice = (android.speech.tts.Voice) obj;
        return !voice.isNetworkConnectionRequired()
            && voice.getLocale().getLanguage().equalsIgnoreCase(((java.util.Locale) this.captured).getLanguage());
      }
    }
  }
}
