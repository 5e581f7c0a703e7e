// Stand-in for an obfuscated SDK-internal type (ua.c0_2), which is not rebuilt here: a lookup of
// the value stored for a key (app.navigation.MainNavigationListener answers it).
package ua;

public interface c0_2 {
    /** The value for [key], or null when none is stored. */
    Object h(g_2 key);
}
