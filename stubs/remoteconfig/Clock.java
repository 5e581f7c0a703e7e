// Stand-in for Firebase's Clock, which is not rebuilt here.
package remoteconfig;

/** Source of the current time, in milliseconds. */
public interface Clock {
    long currentTimeMillis();
}
