/*
 * Holds a total and a done count, 60 and Defaults.initialCount by default, with constructors that
 * copy another counter or set both values.
 */
package app.coroutine2;

import defaults.Defaults;

public final class ProgressCounter {
  public long total;
  public long done;

  public ProgressCounter() {
    this.total = 60L;
    this.done = Defaults.initialCount;
  }

  public synchronized boolean hasProgress() {
    return this.done != 0;
  }

  /**
   * Adds n to done without any bound, so a negative n lowers it.
   */
  public void advance(long n) {
    this.done += n;
    if (this.total > 0) {
      long progress = this.done * 100L / this.total;
    }

  }

  public ProgressCounter(ProgressCounter source) {
    this.total = source.total;
    this.done = source.done;
  }

  /**
   * flags is ignored.
   */
  public ProgressCounter(long total, long done, int flags) {
    this.total = total;
    this.done = done;
  }

  public ProgressCounter(int flags) {
  }
}
