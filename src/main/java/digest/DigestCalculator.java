package digest;

/** A digest set up for one hash algorithm, as ViewerActionHandler.createDigestCalculator returns it. */
public interface DigestCalculator {
}
