// Stand-in for Firebase components' ComponentContainer (obfuscated as xe.c_2), which is not rebuilt here.
package xe;

/** Where a component factory gets the components it depends on. */
public interface c_2 {
}
