// Stand-in for the AppLovin SDK's internal one-argument callback, which is not rebuilt here.
package handlers;

/** Maps one value the SDK hands over to its answer. */
public interface ResponseHandler {
    Object apply(Object input);
}
