// Stand-in for an obfuscated SDK-internal type (x2.b_2), which is not rebuilt here: a provider that
// builds its value on request (app.navigation.MainNavigationListener answers it).
package x2;

public interface b_2 {
    /** Builds the provided value. */
    Object c();
}
