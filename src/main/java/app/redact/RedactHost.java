package app.redact;

/**
 * What a redaction tool bar ({@link RedactToolbar}) reports to: the controller of its tools. It
 * declares nothing; the bar's click handler checks that one is attached and then drives the
 * controller directly.
 */
public interface RedactHost {
}
