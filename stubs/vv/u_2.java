// Stand-in for an obfuscated SDK-internal type (vv.u_2), which is not rebuilt here: a test on one
// character of a markup name being read (app.navigation.MainNavigationListener answers it).
package vv;

public interface u_2 {
    /** True while [ch] still belongs to the name being read. */
    boolean b(char ch);
}
