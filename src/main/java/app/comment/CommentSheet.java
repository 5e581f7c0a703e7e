/*
 * Builds the dialog bodies for the comment features, one per constructor: a review list of
 * top-level comments with reply counts, a picker of four drawn status stamps, a thread view of a
 * root comment and its replies with a reply row, and a text composer with a post button. Each
 * constructor passes its title and subtitle to BaseDialog and stores an object in owner. Taps go
 * to listener objects built with this sheet. createCommentRow builds the rows of the thread view,
 * and the three dp helpers all convert through UiUtils.dpToPx.
 */
package app.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.room.ShapeDrawables;

import stamp.StampTarget;

import app.back.TaskRunner;
import app.clicks.ClickDispatcher;
import app.dispatch.AnnotationSummary;
import app.pdf.storage.TaggedHolder;
import app.support2.MultiRoleHandler;

import chrome.ActionClickListener;
import chrome.BaseDialog;
import chrome.LimitedHeightScrollView;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import views.ViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import android.view.Gravity;
import android.view.ViewGroup;

public final class CommentSheet extends BaseDialog {

    /**
     * statusLabels and statusColors are parallel arrays: index i pairs a label with the ARGB color
     * used for both its text and its borders. The two arrays must keep the same length and order.
     */
    public static final String[] statusLabels = {"APPROVED", "DRAFT", "REVIEWED", "CONFIDENTIAL"};
    public static final int[] statusColors = {0xFF0B8A43, 0xFF6B727D, 0xFF1846C8, 0xFFC22B2B};
    /**
     * Holds what each constructor was given to act on: the save holder, the stamp target or the
     * reply handler. In the composer it holds the EditText that the constructor creates. It is
     * typed as Object because this kind differs per sheet.
     */
    public final Object owner;

    /**
     * Review sheet: lists each top-level comment as a tappable card, in the order given, showing
     * its one-based page, its reply count and up to two lines of text. If there are no top-level
     * comments, a single placeholder message is shown instead.
     */
    public CommentSheet(Context context, ArrayList comments, TaggedHolder onSave) {
        super(context, context.getString(R.string.chrome_comment_review_title),
                context.getString(R.string.chrome_comment_review_subtitle));
        this.owner = onSave;
        LinearLayout content = ViewFactory.createColumn(context, 1);
        // arrayList collects the top-level comments, and sparseIntArray maps a parent id to the
        // number of replies that point at it.
        ArrayList arrayList = new ArrayList();
        SparseIntArray sparseIntArray = new SparseIntArray();
        // Replies are counted per parent id; only top-level comments get a card.
        for (AnnotationSummary comment : (ArrayList<AnnotationSummary>) comments) {
            if (comment.parentId != 0) {
                int i = comment.parentId;
                // SparseIntArray.get returns 0 for an absent key, so the first reply to parent 5
                // stores 1 and a second reply stores 2. A reply whose parent is not in the list is
                // counted but never shown.
                sparseIntArray.put(i, sparseIntArray.get(i) + 1);
            } else {
                arrayList.add(comment);
            }
        }
        // Reached when comments is empty or holds only replies.
        if (arrayList.isEmpty()) {
            TextView textView = new TextView(context);
            textView.setText(R.string.chrome_comment_review_empty);
            textView.setTextSize(13.0f);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
            textView.setPadding(scaleDp(2.0f), scaleDp(6.0f), scaleDp(2.0f), scaleDp(12.0f));
            content.addView(textView);
        } else {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                final AnnotationSummary annotationSummary = (AnnotationSummary) it.next();
                LinearLayout card = ViewFactory.createColumn(context, 1);
                card.setMinimumHeight(scaleDp(56.0f));
                card.setPadding(scaleDp(16.0f), scaleDp(10.0f), scaleDp(16.0f), scaleDp(10.0f));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
                gradientDrawable.setCornerRadius(scaleDp(14.0f));
                card.setBackground(gradientDrawable);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = scaleDp(9.0f);
                card.setLayoutParams(layoutParams);
                int i2 = annotationSummary.id;
                int i3 = annotationSummary.page;
                // Reply count for this card's id; with no replies it falls back to 0, and the card
                // gets the page-only label.
                int i4 = sparseIntArray.get(i2);
                TextView textView2 = new TextView(context);
                // The page is shown plus one, so page 0 reads as page 1. With 3 replies, the
                // page-and-replies string receives (1, 3).
                textView2.setText(i4 > 0 ? context.getString(R.string.chrome_comment_review_page_replies, Integer.valueOf(i3 + 1), Integer.valueOf(i4)) : context.getString(R.string.chrome_comment_review_page, Integer.valueOf(i3 + 1)));
                textView2.setTextSize(11.0f);
                textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
                card.addView(textView2);
                TextView textView3 = new TextView(context);
                // Text is trimmed before the emptiness test, so a comment made only of spaces
                // shows the empty-note placeholder in the muted color.
                String trim = annotationSummary.text.trim();
                textView3.setText(trim.isEmpty() ? context.getString(R.string.chrome_comment_review_note_empty) : trim);
                textView3.setTextSize(13.5f);
                textView3.setTextColor(trim.isEmpty() ? ContextCompat.getColor(getContext(), R.color.chrome_text_3) : ContextCompat.getColor(getContext(), R.color.chrome_text));
                // Long comments are cut to two lines with a trailing ellipsis, which keeps each
                // card compact.
                textView3.setMaxLines(2);
                textView3.setEllipsize(TextUtils.TruncateAt.END);
                card.addView(textView3);
                // The tapped card's summary goes to the ClickDispatcher together with this sheet.
                card.setOnClickListener(new ClickDispatcher(12, this, annotationSummary));
                content.addView(card);
            }
        }
        // The list is wrapped in a scroll view capped by the 320 value, so a long review list
        // scrolls inside the dialog. setupBody is called before anything is added to body.
        LimitedHeightScrollView limitedHeightScrollView = new LimitedHeightScrollView(context, 320.0f);
        limitedHeightScrollView.addView(content);
        setupBody();
        this.body.addView(limitedHeightScrollView);
    }

    /**
     * Stamp picker: draws each status label into its own bitmap and shows that bitmap as a
     * tappable row. A tap passes the row's bitmap to a ClickDispatcher built with this sheet.
     */
    public CommentSheet(Context context, StampTarget onPicked) {
        super(context, context.getString(R.string.chrome_comment_stamp_title),
                context.getString(R.string.chrome_comment_stamp_subtitle));
        this.owner = onPicked;
        Bitmap iconBitmap;
        // Runs four times, matching the length of both statusLabels and statusColors.
        for (int i = 0; i < 4; i++) {
            String str = statusLabels[i];
            int i2 = statusColors[i];
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(i2);
            paint.setTextSize(88.0f);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
            paint.setLetterSpacing(0.12f);
            // The bitmap is sized from the measured text. Its width is the text width rounded up
            // and its height is descent minus ascent rounded up, each plus fixed margins.
            float measureText = paint.measureText(str);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int ceil = (int) Math.ceil(measureText);
            int ceil2 = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            // Stamp image: label text inside a double rounded border.
            iconBitmap = Bitmap.createBitmap(ceil + 88, ceil2 + 44, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(iconBitmap);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setColor(i2);
            paint2.setStrokeWidth(10.0f);
            // The outer border is inset 8 px on every side; in the example it spans (8, 8) to
            // (480, 136). Because of this inset, the outer half of the 10 px stroke, 5 px, still
            // falls inside the bitmap.
            canvas.drawRoundRect(new RectF(8.0f, 8.0f, ceil + 80, ceil2 + 36), 24.0f, 24.0f, paint2);
            paint2.setStrokeWidth(4.0f);
            // The inner border is inset 22 px and drawn 4 px wide. Its top and bottom edges line
            // up with the top and bottom of the text (22 and 122 in the example), and its sides
            // leave 22 px on each side of the text.
            canvas.drawRoundRect(new RectF(22.0f, 22.0f, ceil + 66, ceil2 + 22), 16.0f, 16.0f, paint2);
            // The baseline is 22 minus ascent. Ascent is negative, so the top of the text lands at
            // y = 22.
            canvas.drawText(str, 44.0f, 22.0f - fontMetrics.ascent, paint);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setMinimumHeight(UiUtils.dpToPx(getContext(), 58.0f));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
            gradientDrawable.setCornerRadius(UiUtils.dpToPx(getContext(), 14.0f));
            linearLayout.setBackground(gradientDrawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = UiUtils.dpToPx(getContext(), 9.0f);
            linearLayout.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(iconBitmap);
            // The image gets a fixed height of 38 converted by UiUtils.dpToPx, and
            // adjustViewBounds makes its width follow the bitmap's aspect ratio.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(getContext(), 38.0f)));
            imageView.setAdjustViewBounds(true);
            linearLayout.addView(imageView);
            // iconBitmap is reassigned on each pass, so each row's listener receives the bitmap of
            // its own row.
            linearLayout.setOnClickListener(new ClickDispatcher(13, this, iconBitmap));
            this.body.addView(linearLayout);
        }
    }

    /**
     * Thread sheet: shows the root comment, then each reply in list order, and then a reply row.
     * The subtitle is built from the root's one-based page and the number of replies.
     */
    public CommentSheet(Context context, AnnotationSummary root, ArrayList replies, MultiRoleHandler onReplyTap) {
        super(context, context.getString(R.string.chrome_comment_thread_title),
                context.getString(R.string.chrome_comment_thread_subtitle, Integer.valueOf(root.page + 1), Integer.valueOf(replies.size())));
        this.owner = onReplyTap;
        setBackAction(new TaskRunner(this, 7));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(createCommentRow(root.text, true));
        Iterator it = replies.iterator();
        while (it.hasNext()) {
            linearLayout.addView(createCommentRow(((AnnotationSummary) it.next()).text, false));
        }
        // The rows scroll inside a view capped by the 300 value. The reply row is added to body
        // after this view, outside it, so it does not scroll away with the replies.
        LimitedHeightScrollView limitedHeightScrollView = new LimitedHeightScrollView(context, 300.0f);
        limitedHeightScrollView.addView(linearLayout);
        setupBody();
        this.body.addView(limitedHeightScrollView);
        LinearLayout replyRow = new LinearLayout(context);
        replyRow.setGravity(Gravity.CENTER_VERTICAL);
        replyRow.setMinimumHeight(scaleDpInset(52.0f));
        replyRow.setPadding(scaleDpInset(16.0f), 0, scaleDpInset(16.0f), 0);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        gradientDrawable.setCornerRadius(scaleDpInset(14.0f));
        gradientDrawable.setStroke(scaleDpInset(1.0f), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        replyRow.setBackground(gradientDrawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = scaleDpInset(10.0f);
        replyRow.setLayoutParams(layoutParams);
        TextView textView = new TextView(context);
        textView.setText(R.string.chrome_comment_thread_reply_hint);
        textView.setTextSize(13.5f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        replyRow.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView textView2 = new TextView(context);
        // The arrow follows the layout direction: a left arrow under right-to-left layouts, a
        // right arrow otherwise.
        textView2.setText(UiUtils.isRtl(getContext()) ? "←" : "→");
        textView2.setTextSize(15.0f);
        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
        replyRow.addView(textView2);
        // A tap anywhere on the row goes to an ActionClickListener built with this sheet.
        replyRow.setOnClickListener(new ActionClickListener(this, 15));
        this.body.addView(replyRow);
    }

    /**
     * Builds one thread row: a small colored dot followed by the comment text. For the root row,
     * root selects a fixed background and dot color with no indent. Replies use the surface color,
     * a different dot color and a start margin.
     */
    public LinearLayout createCommentRow(String text, boolean root) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(scaleDpInset(14.0f), scaleDpInset(11.0f), scaleDpInset(14.0f), scaleDpInset(11.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(root ? 352309786 : ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        gradientDrawable.setCornerRadius(scaleDpInset(14.0f));
        linearLayout.setBackground(gradientDrawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = scaleDpInset(8.0f);
        // Only replies are indented. setMarginStart puts the indent on the leading side, which
        // flips in right-to-left layouts.
        if (!root) {
            layoutParams.setMarginStart(scaleDpInset(22.0f));
        }
        linearLayout.setLayoutParams(layoutParams);
        View view = new View(getContext());
        GradientDrawable gradientDrawable2 = ShapeDrawables.createDrawable(GradientDrawable.OVAL);
        gradientDrawable2.setColor(root ? -11750 : -12877066);
        view.setBackground(gradientDrawable2);
        // The dot is a 10 by 10 oval, with an end margin separating it from the text.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(scaleDpInset(10.0f), scaleDpInset(10.0f));
        layoutParams2.setMarginEnd(scaleDpInset(11.0f));
        view.setLayoutParams(layoutParams2);
        linearLayout.addView(view);
        TextView textView = new TextView(getContext());
        // Same rule as the review cards: after trimming, blank text shows the empty-note
        // placeholder in the muted color.
        String trim = text.trim();
        textView.setText(trim.isEmpty() ? getContext().getString(R.string.chrome_comment_review_note_empty) : trim);
        textView.setTextSize(13.5f);
        textView.setTextColor(trim.isEmpty() ? ContextCompat.getColor(getContext(), R.color.chrome_text_3) : ContextCompat.getColor(getContext(), R.color.chrome_text));
        // Width 0 with weight 1 lets the text take all the space left after the dot and wrap
        // within it.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return linearLayout;
    }

    /**
     * dpToPx, scaleDp and scaleDpInset all return UiUtils.dpToPx for this dialog's context, so
     * they give the same result for the same input.
     */
    public int dpToPx(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    public int scaleDp(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    public int scaleDpInset(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    /**
     * Composer sheet: a multi-line input showing two to five lines, with a full-width post button
     * below it. Here owner keeps the EditText rather than the callback, and onSave goes only to
     * the post button's ClickDispatcher together with this sheet.
     */
    public CommentSheet(Context context, String title, String subtitle, TextCallback onSave) {
        super(context, title, subtitle);
        this.owner = new EditText(context);
        EditText editText = (EditText) this.owner;
        editText.setHint(R.string.chrome_comment_composer_hint);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        editText.setTextSize(14.0f);
        editText.setMinLines(2);
        editText.setMaxLines(5);
        editText.setPadding(dpToPx(16.0f), dpToPx(13.0f), dpToPx(16.0f), dpToPx(13.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        gradientDrawable.setCornerRadius(dpToPx(14.0f));
        editText.setBackground(gradientDrawable);
        this.body.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setText(R.string.chrome_comment_composer_post);
        textView.setTextSize(14.5f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_on_accent));
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumHeight(dpToPx(48.0f));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
        gradientDrawable2.setCornerRadius(dpToPx(14.0f));
        textView.setBackground(gradientDrawable2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dpToPx(12.0f);
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new ClickDispatcher(11, this, onSave));
        this.body.addView(textView);
    }
}
