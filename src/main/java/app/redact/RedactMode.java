package app.redact;

/** The redaction tools, in dock order: redact text, redact an area, erase a redaction. */
public enum RedactMode {
    TEXT,
    AREA,
    ERASE
}
