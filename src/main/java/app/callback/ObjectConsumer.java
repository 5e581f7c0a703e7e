/*
 * Callback that takes one object of any type and returns nothing.
 */
package app.callback;

public interface ObjectConsumer {
  void accept(Object object);
}
