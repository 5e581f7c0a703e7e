package com.sysafen.ezteditor.feature.editor;

import android.view.View;

public final class ProofreadClickListener implements View.OnClickListener {
    public final ProofreadReviewBar bar;
    public final int kind;

    /**
     * The kind stays fixed for the life of the listener, so each button keeps one action.
     */
    public ProofreadClickListener(ProofreadReviewBar proofreadReviewBar, int kind) {
        this.kind = kind;
        bar = proofreadReviewBar;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0-6 map one to one onto onReviewAction0 to onReviewAction6. Any other value,
        // negatives included, runs onReviewAction7, so a wrong kind still fires a review action.
        switch (kind) {
            case 0:
                ProofreadReviewBar.onReviewAction0(bar, view);
                return;
            case 1:
                ProofreadReviewBar.onReviewAction1(bar, view);
                return;
            case 2:
                ProofreadReviewBar.onReviewAction2(bar, view);
                return;
            case 3:
                ProofreadReviewBar.onReviewAction3(bar, view);
                return;
            case 4:
                ProofreadReviewBar.onReviewAction4(bar, view);
                return;
            case 5:
                ProofreadReviewBar.onReviewAction5(bar, view);
                return;
            case 6:
                ProofreadReviewBar.onReviewAction6(bar, view);
                return;
            default:
                ProofreadReviewBar.onReviewAction7(bar, view);
                return;
        }
    }
}
