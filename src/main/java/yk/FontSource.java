package yk;

/**
 * Where a font of the editor's font panel comes from. RteDock groups the panel rows by it and
 * labels the groups by ordinal (1 device, 2 downloaded, anything else bundled).
 */
public enum FontSource {
    BUNDLED,
    DEVICE,
    DOWNLOADED
}
