package components;

/**
 * The key ScannerUtils.detectCycles groups component providers under: a provided type, and
 * whether it is provided as a set (several providers allowed) or as a single value. Two keys
 * are equal when both parts are.
 */
public final class InterfaceKey {

    public final Class<?> type;
    public final boolean isSet;

    public InterfaceKey(Class<?> type, boolean isSet) {
        this.type = type;
        this.isSet = isSet;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InterfaceKey)) return false;
        InterfaceKey other = (InterfaceKey) o;
        return other.type.equals(type) && other.isSet == isSet;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(isSet).hashCode();
    }
}
