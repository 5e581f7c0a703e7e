package app.pdf.render2;

/**
 * What the sign tool's pad ({@link SignPadView}) reports to: the sign tool's controller
 * ({@link SignToolController}). It declares nothing; the pad's click handler checks that one is
 * attached and then drives the controller directly.
 */
public interface SignPadListener {
}
