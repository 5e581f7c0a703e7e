package app.redact.menu;

import app.editor.model.PageElement;
import app.ui.listeners.ToolbarController;

/**
 * One action row of the selected object's menu: the object ({@link #element}) and the chrome
 * controller its actions go to ({@link #pdf}; null drops the taps). An action is applied only when
 * the object allows it (vision.text.OptionalModuleHelper.isActionAllowed).
 */
public final class RedactHolder {
    public final ToolbarController pdf;
    public final PageElement element;

    public RedactHolder(ToolbarController pdf, PageElement element) {
        this.pdf = pdf;
        this.element = element;
    }
}
