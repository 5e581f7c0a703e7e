package app.jaldetro.engine;

/** Font bytes already in memory (a downloaded font pack read whole), handed to the engine as is. */
public final class MemoryFontSource implements ByteSource {
    public final byte[] data;

    public MemoryFontSource(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] read() {
        return data;
    }
}
