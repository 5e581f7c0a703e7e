/*
 * Mutable holder of paging, extension filter and sort settings for MediaFileQuery; toString prints
 * these along with fixed values for options it does not store.
 */
package app.documents;

import java.io.Serializable;
import java.util.Arrays;

public final class QueryParams implements Serializable {

    /**
     * queryFiles never reads page or limit; they reach the subclass only through the params
     * argument of queryCursor.
     */
    public int page;
    public int limit;
    /**
     * Null or empty means no extension filter; each entry becomes one GLOB pattern.
     */
    public String[] extensions;
    /**
     * 1 means ascending; queryFiles treats any other value as descending, while toString names
     * only 1 and 2.
     */
    public int orderBy;
    public int sortBy;

    public QueryParams() {}

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("QueryParams{");
        sb.append("page=").append(this.page);
        sb.append(", limit=").append(this.limit);
        sb.append(", path=").append((Object) null);
        sb.append(", search=").append((Object) null);
        sb.append(", mimetypes=").append(Arrays.toString((Object[]) null));
        sb.append(", extensions=").append(Arrays.toString(this.extensions));
        sb.append(", mediaType=").append((Object) null);
        sb.append(", includeChild=").append(true);
        sb.append(", includeHidden=").append(true);
        sb.append(", includeFiles=").append(true);
        sb.append(", includeFolder=").append(false);
        sb.append(", sortBy=");
        // These codes are printed as is, not passed through SortIndexMap; values outside 1 to 5
        // print null.
        switch(this.sortBy) {
            case 1:
                sb.append("FILE_NAME");
                break;
            case 2:
                sb.append("FILE_PATH");
                break;
            case 3:
                sb.append("FILE_SIZE");
                break;
            case 4:
                sb.append("MIME_TYPE");
                break;
            case 5:
                sb.append("DATE_MODIFY");
                break;
            default:
                sb.append((Object) null);
        }
        sb.append(", orderBy=");
        switch(this.orderBy) {
            case 1:
                sb.append("ASC");
                break;
            case 2:
                sb.append("DESC");
                break;
            default:
                sb.append((Object) null);
        }
        sb.append('}');
        return sb.toString();
    }
}
