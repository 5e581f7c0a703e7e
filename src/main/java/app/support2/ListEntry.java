package app.support2;

/** One entry of a result list: the value it carries. */
public interface ListEntry {
    Object getValue();
}
