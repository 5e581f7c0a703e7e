package support;

import algorithms.HashInput;
import digest.DigestCalculator;
import holders.Holder;

/** The digest set up for {@link #algorithm}, kept in {@link #digest}'s value. */
public final class HashCalculator implements DigestCalculator {
    public final HashInput algorithm;
    public final Holder digest;

    public HashCalculator(HashInput algorithm, Holder digest) {
        this.algorithm = algorithm;
        this.digest = digest;
    }
}
