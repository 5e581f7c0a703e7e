/*
 * Export result with no payload; one shared instance serves every use.
 */
package app.background;

public final class NoValue extends ExportResult {
    public static final NoValue INSTANCE = new NoValue();
}
