package annotation;

/**
 * Where a drawing or markup gesture happens: the page, the render version of that page when the
 * gesture began (a later version means the page was reloaded and the gesture is stale), the zoom
 * of the page on screen and the screen density ({@link #size}, pixels per dp), and the annotation
 * family being drawn. Touch slop and stroke widths given in dp become page units as
 * {@code dp * size / scale}.
 */
public final class PageSize {
    public final int pageIndex;
    public final long version;
    public final float scale;
    public final float size;
    public final AnnotationDomain domain;

    public PageSize(int pageIndex, long version, float scale, float size, AnnotationDomain domain) {
        this.pageIndex = pageIndex;
        this.version = version;
        this.scale = scale;
        this.size = size;
        this.domain = domain != null ? domain : AnnotationDomain.NONE;
    }

    /**
     * One dp of touch in page units ({@code size / scale}): the shortest step between two points a
     * gesture keeps, so jitter under the finger adds no points. At density 3 and zoom 2 it is 1.5.
     */
    public float touchRadius() {
        return size / scale;
    }

    /** The same gesture context for a newer render version of the page. */
    public PageSize withVersion(long newVersion) {
        return newVersion == version ? this : new PageSize(pageIndex, newVersion, scale, size, domain);
    }
}
