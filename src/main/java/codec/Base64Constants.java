/*
 * Holds one shared codec built with the standard alphabet and table.
 */
package codec;

public abstract class Base64Constants {

  public static final Base64Codec STANDARD = new Base64Codec();
}
