/*
 * One edit step run against the engine document, reporting whether it was applied.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;

public interface BlockEditAction {
    boolean apply(EzPdfEditorEngine doc);
}
