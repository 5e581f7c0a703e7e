package snapping;

/**
 * The best snap found so far along one axis while the candidates (a rect's edges and centre)
 * are tried against the targets (page edges, other blocks' edges).
 */
public final class SnapAccumulator {
    /** Whether any candidate came within the snap distance. */
    public boolean found;
    /** Distance of the best snap. */
    public float bestDistance;
    /** How far the rect moves to snap: target minus candidate. */
    public float bestDelta;
    /** Position snapped to, shown as a guide line. */
    public float bestTarget;
    /** Priority of the best target (lower wins a tie): page edges 0, other blocks higher. */
    public int bestPriority;
    /** Which part of the target was met: -1 start edge, 0 centre, 1 end edge. */
    public int bestGuide;
}
