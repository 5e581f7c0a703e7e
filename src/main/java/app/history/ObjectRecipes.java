package app.history;

import app.pdf.storage.TaggedHolder;

import annotation.AnnotationSpec;

/**
 * A group of object ids, each with its own recipe at the same index.
 */
public final class ObjectRecipes
{
    public final           int             id;
    public final TaggedHolder idSet;
    public final AnnotationSpec[] recipes;

    public ObjectRecipes (int id, int[] ids, AnnotationSpec[] recipes)
    {
        // The recipes array is checked first, so a null ids array fails with a
        // NullPointerException instead.
        if (recipes == null || ids.length != recipes.length)
            throw new IllegalArgumentException ("one recipe per object id is required");
        this.id     = id;
        this.idSet  = new TaggedHolder (ids);
        // Only the array is cloned: later changes to the caller's array don't show here, but the
        // specs are shared.
        this.recipes = recipes.clone ();
    }
}
