// Stand-in for an obfuscated Firebase installation result type (jg.f_2), which is not rebuilt here.
package jg;

/** A result an SDK task completes with; only its type is checked here. */
public class f_2 {
}
