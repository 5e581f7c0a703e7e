/*
 * Pairs an integer with a label, both fixed at construction.
 */
package matchers;

public final class LabeledValue {

  public final int value;

  public final String label;

  public LabeledValue(String name, int op) {
    this.value = op;
    this.label = name;
  }

}
