package algorithms;

/**
 * Names the hash algorithm a digest is set up for; ViewerActionHandler.createDigestCalculator
 * hands it to the owner's DigestHelper and keeps it beside the digest in the HashCalculator.
 */
public interface HashInput {
}
