// Stand-in for an obfuscated SDK-internal type (k6.a_2), which is not rebuilt here; only handed on.
package k6;

public interface a_2 {
}
