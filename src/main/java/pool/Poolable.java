package pool;

/**
 * An object that is handed out by a pool and given back to it; its state verifier tells whether
 * it is used after it went back (resource.JsonEncodingException checks it on every unlock and
 * recycle).
 */
public interface Poolable {
    StateVerifier getStateVerifier();
}
