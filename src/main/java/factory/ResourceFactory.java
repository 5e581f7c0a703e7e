package factory;

import resource.JsonEncodingException;

/** Makes new locked-resource wrappers for their pool (JsonEncodingException.POOL). */
public final class ResourceFactory {
    public JsonEncodingException create() {
        return new JsonEncodingException();
    }
}
