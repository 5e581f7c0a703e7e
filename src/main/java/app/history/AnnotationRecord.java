package app.history;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briteto.pdf.PdfCore;

import app.analytics.PdfAnnotationManager;

import annotation.AnnotationSpec;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable capture of one annotation's state, used to re-create it.
 */
public final class AnnotationRecord
{
    public final int      type;
    public final int      page;
    /** The recipe used for type-1 records; may be {@code null}. */
    public final AnnotationSpec          recipe;
    /** The annotation's rectangle, or {@code null}. */
    public final RectF  bounds;
    /** The position of a sticky note, or {@code null}. */
    public final PointF        anchor;
    /** Vertex coordinates, or {@code null}. */
    public final float[]  vertices;
    /** The annotation's text; never null. */
    public final String contents;
    /** The id of the annotation a reply belongs to; empty when there is none. */
    public final String replyTo;
    /** Never null. */
    public final String      author;
    public final float        fontSize;
    public final int                  style;
    /** Applied to a re-created stamp's bitmap when not {@code null}. */
    public final Integer pageRotation;
    /** The stamp or image bitmap, or {@code null}. */
    public final Bitmap                 image;
    /**
     * The replies, re-created after the note they belong to.
     * Immutable, and empty rather than null when there are none.
     */
    public final List                replies;

    public AnnotationRecord (int type, int page, AnnotationSpec recipe, RectF bounds, PointF anchor,
                              float[] vertices, String contents, String replyTo, String author,
                              float fontSize, int style, Integer pageRotation, Bitmap image,
                              List replies)
    {
        this.type = type;
        this.page = page;
        this.recipe = recipe;
        // The rectangle, point and vertices are copied, so later changes by the caller don't alter
        // this record.
        this.bounds = bounds == null ? null : new RectF (bounds);
        this.anchor = anchor == null ? null : new PointF (anchor.x, anchor.y);
        this.vertices = vertices != null ? vertices.clone() : null;
        // Nulls become empty strings, so recreate can call replyTo.isEmpty() without a null check.
        this.contents       = contents == null ? "" : contents;
        this.replyTo        = replyTo  == null ? "" : replyTo;
        this.author        = author   == null ? "" : author;
        this.fontSize = fontSize;
        this.style     = style;
        this.pageRotation = pageRotation;
        // The bitmap is kept as given; use copyBitmap when the record needs its own copy.
        this.image  = image;
        // Copied into a new list, so adding to the caller's list afterwards doesn't change the
        // replies.
        this.replies   = replies == null || replies.isEmpty()
            ? Collections.emptyList () : Collections.unmodifiableList (new ArrayList (replies));
    }

    /**
     * An immutable {@code ARGB_8888} copy, or {@code null} for a null or recycled source
     * or when the copy fails.
     */
    public static Bitmap copyBitmap (Bitmap source)
    {
        if (source == null || source.isRecycled ())
            return null;
        try
        {
            // Passing false makes the copy immutable.
            return source.copy (Bitmap.Config.ARGB_8888, false);
        }
        catch (RuntimeException | OutOfMemoryError e)
        {
            Logger2.warn ("ezpdf history: could not copy a bitmap for undo: " + e);
            return null;
        }
    }


    /** Applies the captured bounds to annotation {@code id}; true when there are no bounds. */
    public final boolean isInBounds (PdfCore core, String id)
    {
        // Short-circuits: with no bounds, core is never called and the result is true.
        return bounds == null || core.setAnnotRect (page, bounds, id);
    }

    /**
     * Re-creates this annotation, returning the new id, or {@code null} when nothing
     * was created. Failures are logged.
     */
    public final String           recreate (PdfCore core, PdfAnnotationManager manager)
    {
        try
        {
            switch (type)
            {
                case 1:
                    // Replies are re-created with a null manager, so a type-1 reply is never
                    // re-created.
                    if (manager == null)
                        return null;
                    return manager.createAnnotation (recipe);

                case 2:
                {
                    return insertTextAt (core);
                }

                case 3:
                {
                    // a reply, attached to its parent annotation
                    if (replyTo.isEmpty ())
                        return null;
                    String id = core.addCommentReply (page, replyTo, contents);
                    if (id == null)
                        return null;
                    // The parent link is set again where the engine reaches COS objects; a
                    // failure is only logged and the id is still returned.
                    if (PdfCore.cosAvailable () && !core.setIrtReply (page, id, replyTo))
                        Logger2.warn ("ezpdf history: restored reply has no /IRT");
                    return id;
                }

                case 4:
                {
                    if (bounds == null || image == null)
                        return null;
                    String id = core.addVisualStamp (page, bounds, image, author);
                    // The rotation is applied by replacing the bitmap after the stamp exists, and
                    // only when it was created.
                    if (id != null && pageRotation != null)
                        core.replaceStampBitmap (page, id, image, pageRotation);
                    return id;
                }

                case 5:
                {
                    if (bounds == null)
                        return null;
                    return core.addEditText (page, bounds, contents, fontSize, style);
                }

                case 6:
                {
                    if (bounds == null || image == null)
                        return null;
                    return core.addEditImage (page, bounds, image);
                }

                case 7:
                {
                    // vertices when present, else the bounds
                    if (vertices != null && vertices.length > 0)
                        return core.addRedactAnnot (page, vertices);
                    if (bounds == null)
                        return null;
                    return core.addRedactRect (bounds, page);
                }

                default:
                    return null;
            }
        }
        catch (RuntimeException e)
        {
            Logger2.warn ("ezpdf history: could not re-create annotation: " + e);
            return null;
        }
    }

    /**
     * Re-creates a sticky note at {@link #anchor}, then its replies under the new id.
     */
    public final String  insertTextAt (PdfCore core)
    {
        if (anchor == null)
            return null;

        String id = core.addStickyNote (page, contents,
            anchor.x, anchor.y);
        if (id != null)
        {
            // The result is ignored, so failing to apply the bounds does not fail the note.
            isInBounds (core, id);
            // Each reply is copied with replyTo set to the note's new id. Its own replies are kept
            // as they were, and the results are ignored.
            for (AnnotationRecord reply : (List<AnnotationRecord>) replies)
                new AnnotationRecord (reply.type, reply.page, reply.recipe, reply.bounds,
                    reply.anchor,
                        reply.vertices, reply.contents, id, reply.author, reply.fontSize,
                    reply.style, reply.pageRotation, reply.image, reply.replies
                ).recreate (core, null);
            return id;
        }
        return null;
    }

    /**
     * Combines this record with a later one: a type-0 record contributes only its bounds,
     * a type-8 record only its contents; any other record replaces this one.
     */
    public final AnnotationRecord           mergeWith (AnnotationRecord from)
    {
        // For example, a type-2 record merged with a later type-0 record stays type 2 but takes
        // the later bounds. A type-0 record merged with another type-0 record simply returns the
        // later one.
        if (from == null)
            return this;
        if (from.type == 0 && type != 0)
            return new AnnotationRecord (type, page, recipe, from.bounds, anchor,
                vertices, contents, replyTo, author, fontSize, style,
                pageRotation, image, replies);
        if (from.type == 8 && type != 8)
            return new AnnotationRecord (type, page, recipe, bounds, anchor,
                vertices, from.contents, replyTo, author, fontSize, style,
                pageRotation, image, replies);
        return from;
    }
}
