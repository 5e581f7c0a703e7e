/*
 * Stores a key Class, a value Class and a Glide ResourceDecoder in final fields, in the order
 * given, with no checks.
 */
package app.lookup;

import com.bumptech.glide.load.ResourceDecoder;

public final class TypeMapping {
    public final ResourceDecoder converter;
    public final Class<?> keyType;
    public final Class<?> valueType;

    public TypeMapping(Class<?> keyType, Class<?> valueType, ResourceDecoder converter) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.converter = converter;
    }
}
