/*
 * A held value exposed with its class and size, plus a recycle hook.
 */
package resource;

public interface Resource {
    Class getResourceClass();

    Object get();

    int getSize();

    void recycle();
}
