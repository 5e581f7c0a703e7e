// Stand-in for an obfuscated Firebase event message (gg.e_2), which is not rebuilt here.
package gg;

/** One event sent through the data transport. */
public class e_2 {
}
