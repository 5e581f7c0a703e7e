package chrome;

/**
 * Receives the actions picked in an {@link ActionRow}.
 */
public interface ActionListener {
    /**
     * Called with the id of the action picked in the row.
     */
    void onActionSelected(int id);
}
