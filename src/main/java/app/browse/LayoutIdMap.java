/*
 * Builds once, at class load, a map from layout tags of the form layout/name_0 to layout resource
 * ids, for lookup by tag.
 */
package app.browse;

import com.synedor.documentreader.wordoffice.R;

import java.util.HashMap;

/** Layout tag to layout resource id. */
public abstract class LayoutIdMap {

    public static final HashMap layoutIdMap;

    static {
        // Initial capacity 9 matches the nine tag and id pairs handed over below: two per
        // putLayoutIds call and one direct put.
        HashMap hashMap = new HashMap<>(9);
        androidx.room.m_2.putLayoutIds(R.layout.activity_app, hashMap, "layout/activity_app_0", R.layout.activity_convert, "layout/activity_convert_0");
        androidx.room.m_2.putLayoutIds(R.layout.activity_image_to_pdf, hashMap, "layout/activity_image_to_pdf_0", R.layout.activity_language, "layout/activity_language_0");
        androidx.room.m_2.putLayoutIds(R.layout.activity_main, hashMap, "layout/activity_main_0", R.layout.activity_scandocument, "layout/activity_scandocument_0");
        androidx.room.m_2.putLayoutIds(R.layout.bottomsheet_create_file, hashMap, "layout/bottomsheet_create_file_0", R.layout.fragment_tools_crop_image, "layout/fragment_tools_crop_image_0");
        hashMap.put("layout/home_dashboard_0", R.layout.home_dashboard);
        layoutIdMap = hashMap;
    }
}
