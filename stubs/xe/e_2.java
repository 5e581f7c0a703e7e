// Stand-in for Firebase components' ComponentFactory (obfuscated as xe.e_2), which is not rebuilt here.
package xe;

/** Builds one component from its container. */
public interface e_2 {
    Object create(c_2 container);
}
