package app.ui.listeners;

/**
 * The listener of the reader's search bar (ChromeSearchTopBar.listener): the object that runs the
 * search. The bar's key, arrow and close handlers cast it back to the reader's controller.
 */
public interface SearchBarListener {
}
