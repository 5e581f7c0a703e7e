package app.jaldetro.engine;

/** Font bytes already in memory (a downloaded font pack read whole), handed to the engine as is. */
public final class InputBytesArg implements ByteSource {
    public final byte[] data;

    public InputBytesArg(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] read() {
        return data;
    }
}
