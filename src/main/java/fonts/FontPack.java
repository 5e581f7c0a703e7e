package fonts;

import java.util.List;

/** An installed font pack as listed in packs.json: id, display name, version and its font files. */
public final class FontPack {

    public final String id;
    public final String name;
    public final int version;
    public final List<String> files;

    public FontPack(String id, String name, int version, List<String> files) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.files = files;
    }
}
