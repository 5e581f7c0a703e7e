// Stand-in for an obfuscated SDK-internal type (ua.g_2), which is not rebuilt here: the key a
// lookup (ua.c0_2) is asked for.
package ua;

public class g_2 {
}
