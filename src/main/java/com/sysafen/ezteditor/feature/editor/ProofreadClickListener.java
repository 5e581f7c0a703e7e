/*
 * Turns a kind number into a click on one review-bar action. Each listener is bound to one
 * ProofreadReviewBar and one fixed kind. onClick forwards both the bar and the clicked View to the
 * matching static handler, so many buttons can share this one class.
 */
package com.sysafen.ezteditor.feature.editor;

import android.view.View;

public final class ProofreadClickListener implements View.OnClickListener {
    public final ProofreadReviewBar bar;
    public final int kind;

    /**
     * The kind is fixed at construction; one bar can back several listeners, one per button.
     */
    public ProofreadClickListener(ProofreadReviewBar proofreadReviewBar, int kind) {
        this.kind = kind;
        bar = proofreadReviewBar;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0-6 map one to one onto onPreviousClick to onFinishClick. Any other value,
        // negatives included, runs onCancelClick, so a wrong kind still fires a review action.
        switch (kind) {
            case 0:
                ProofreadReviewBar.onPreviousClick(bar, view);
                return;
            case 1:
                ProofreadReviewBar.onNextClick(bar, view);
                return;
            case 2:
                ProofreadReviewBar.onAcceptClick(bar, view);
                return;
            case 3:
                ProofreadReviewBar.onIgnoreClick(bar, view);
                return;
            case 4:
                ProofreadReviewBar.onAcceptAllClick(bar, view);
                return;
            case 5:
                ProofreadReviewBar.onCycleSuggestionClick(bar, view);
                return;
            case 6:
                ProofreadReviewBar.onFinishClick(bar, view);
                return;
            default:
                ProofreadReviewBar.onCancelClick(bar, view);
                return;
        }
    }
}
