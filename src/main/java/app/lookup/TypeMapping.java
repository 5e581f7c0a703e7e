package app.lookup;

import w5.l;

/**
 * Immutable holder of a key type, a value type and the converter between them. None of them is
 * null-checked.
 */
public final class TypeMapping {
    public final l converter;
    public final Class<?> keyType;
    public final Class<?> valueType;

    /**
     * Arguments must come in key, value, converter order.
     */
    public TypeMapping(Class<?> keyType, Class<?> valueType, l converter) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.converter = converter;
    }
}
