package ui;

/**
 * A role app.support.MultiTaskHelper takes on; no caller reaches a member through it, so it
 * declares none.
 */
public interface ActionFragment {
}
