package base;

/** A level known by its position in an ordered series of levels (0 the first). */
public abstract class LevelBase {
    /** Position of this level in its series. */
    public final int index;

    protected LevelBase(int index) {
        this.index = index;
    }
}
