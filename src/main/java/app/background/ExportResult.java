package app.background;

/**
 * The outcome of one step of a background export: a value with its index (IndexedValue), nothing
 * (NoValue) or the error that ended it (Failure).
 */
public abstract class ExportResult {
}
