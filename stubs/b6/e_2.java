// Stand-in for an obfuscated SDK-internal type (b6.e_2), which is not rebuilt here; only handed on.
package b6;

public interface e_2 {
}
