/*
 * Applies the outcome of a PersistBoundsTask on the owner's side. It logs the time each stage
 * took. On success it copies the persisted matrix or bounds into the block, bumps the state's page
 * slot and asks the renderer to refresh the old, requested and grown regions. On failure it passes
 * the recorded old and new values and the anchor snapshot to the controller's refuseChange.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;

import anchors.Anchor;
import hashing.HashCombiner;

public final class PersistBoundsResultTask implements Runnable {
    public final PersistBoundsTask owner;
    public final boolean ok;
    public final RectF bounds;
    public final long queueTime;
    public final long transformTime;
    public final long saveTime;
    public final String errorMessage;

    public PersistBoundsResultTask(PersistBoundsTask owner, boolean ok, RectF bounds,
                            long queueTime, long transformTime, long saveTime, String errorMessage) {
        this.owner = owner;
        this.ok = ok;
        this.bounds = bounds;
        this.queueTime = queueTime;
        this.transformTime = transformTime;
        this.saveTime = saveTime;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // Each time is the gap between consecutive stamps: with startTime 1000, queue 1004,
        // transform 1030 and save 1060, the log shows queue=4, transform=26, save=30, and ui is
        // the time since the save stamp.
        HashCombiner.logWithError(new StringBuilder("persistBounds done ok=").append(ok)
            .append(" action=").append(owner.action)
            .append(" ").append(BlockEditController.describeBlock(owner.block))
            .append(" grown=").append(bounds)
            .append(" perfMs={queue=").append(queueTime - owner.startTime)
            .append(",transform=").append(transformTime - queueTime)
            .append(",save=").append(saveTime - transformTime)
            .append(",ui=").append(SystemClock.elapsedRealtime() - saveTime)
            .append("} error="), this.errorMessage);
        if (ok) {
            if (owner.block.isImage() && owner.matrix != null) {
                // A new Matrix copies the task's matrix, so later changes to either object stay
                // separate.
                owner.block.matrix = new Matrix(owner.matrix);
                if (BlockEditController.isLockedBlock(owner.block)) {
                    Anchor snap = owner.block.anchor;
                    owner.block.anchor = snap.withMatrix(snap.source, owner.matrix);
                }
            }
            if (owner.grow) {
                // When the engine's bounds could not be read, the requested bounds are used, and
                // both the live and the original bounds take that value.
                RectF restored = bounds != null ? bounds : owner.bounds;
                owner.block.bounds.set(restored);
                owner.block.originalBounds.set(restored);
                EditState s = owner.owner.state;
                // The state's block and line indices are cleared when they name this text block's
                // page and block index.
                if (owner.block != null && owner.block.isText() && s.blockIndex == owner.block.pageIndex && s.lineIndex == owner.block.blockIndex) {
                    s.blockIndex = -1;
                    s.lineIndex = -1;
                }
            }
            owner.owner.state.hasAnchor = true;
            owner.owner.state.pageSlot++;
            // The incremented slot is captured and passed to the refresh callback as a generation
            // value.
            final int addressGeneration = owner.owner.state.pageSlot;
            owner.owner.renderer.refreshRegions(
                new com.google.android.material.datepicker.g_2(this, addressGeneration, 7),
                owner.oldBounds, owner.bounds, bounds);
            owner.owner.scheduler.notifyIdle();
            return;
        }
        owner.owner.refuseChange(owner.action, owner.block, errorMessage, owner.oldBounds, owner.newBounds, owner.newMatrix, owner.snapshot);
    }
}
