// Stand-in for an obfuscated SDK-internal type (resource.m_2), which is not rebuilt here; only
// handed on.
package resource;

public interface m_2 {
}
