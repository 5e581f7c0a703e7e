/*
 * Handles a rejected font after it was applied by deciding how the edited text is restored. It
 * acts only when originals[0] holds non-empty text that differs from the expected text. If the
 * editor buffer no longer matches the expected text, or a valid selection exists, the block is
 * persisted. Otherwise originals[0] is written back at the current text position.
 */
package app.editor;

import blocks.TextBlock;

public final class FontRejectRevertCallback implements EditCallback {
    public final TextEditController controller;
    public final String[] originals;
    public final String expected;
    public final TextBlock block;

    public FontRejectRevertCallback(TextEditController controller, String[] originals, String expected, TextBlock block) {
        this.controller = controller;
        this.originals = originals;
        this.expected = expected;
        this.block = block;
    }

    @Override
    public final void onFontRejected(String fontName, TextBlock textBlock, boolean applied) {
        if (applied && this.originals[0] != null && !this.originals[0].isEmpty() && !this.originals[0].equals(this.expected)) {
            TextEditController textEditController = this.controller;
            // For example, with expected "abc", an unchanged buffer "abc" and no selection, the
            // else branch writes originals[0] back.
            if (!this.expected.contentEquals(textEditController.editState.textBuffer) || textEditController.editState.hasValidSelection()) {
                textEditController.requestPersist(this.block);
            } else {
                textEditController.scheduleTextUpdate(textEditController.editState.textPosition, this.originals[0]);
            }
        }
    }
}
