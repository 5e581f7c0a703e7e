/*
 * Dialog listing the installed font packs, each with a remove control, above a button that
 * installs a pack from a zip. refreshPacks reads the packs.json index under the FontPackPaths root
 * and rebuilds the list from scratch, and each call replaces the previous rows. Clicks on rows and
 * on the install button go to ClickDispatcher and ToolbarClickListener with this dialog. The
 * refresh task and the TaskRunner passed in are kept in fields.
 */
package app.galderix;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import chrome.BaseDialog;
import chrome.LimitedHeightScrollView;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import app.back.TaskRunner;
import app.clicks.ClickDispatcher;
import toolbar.ToolbarClickListener;
import androidx.core.content.ContextCompat;
import fonts.FontPack;
import fonts.FontPackPaths;
import fonts.FontPackStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FontPackDialog extends BaseDialog {
    public static final int KIND = 0;
    public final Activity activity;
    public final DockFontRefreshTask refreshTask;
    
    public final TaskRunner host;
    public final LinearLayout packList;

    public FontPackDialog(Activity activity, DockFontRefreshTask factory, TaskRunner listener) {
        super(activity, activity.getString(R.string.chrome_font_pack_title), activity.getString(R.string.chrome_font_pack_subtitle));
        this.activity = activity;
        this.refreshTask = factory;
        this.host = listener;
        packList = new LinearLayout(activity);
        packList.setOrientation(LinearLayout.VERTICAL);
        // The pack list scrolls inside a LimitedHeightScrollView constructed with 320. It is added
        // to content before the install button, so it comes first.
        LimitedHeightScrollView scroll = new LimitedHeightScrollView(activity, 320);
        scroll.addView(packList);
        prepareContent();
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView install = new TextView(activity);
        install.setText(R.string.chrome_font_pack_install_zip);
        install.setTextSize(14.5f);
        install.setTypeface(install.getTypeface(), Typeface.BOLD);
        install.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_on_accent));
        install.setGravity(Gravity.CENTER);
        install.setMinimumHeight(dpToPx(48));
        GradientDrawable d = new GradientDrawable();
        d.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
        d.setCornerRadius((float) dpToPx(14));
        install.setBackground(d);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ip.topMargin = dpToPx(12);
        install.setLayoutParams(ip);
        
        install.setOnClickListener(new ToolbarClickListener(this, 5));
        content.addView(install);
        // The list is filled last, so the first load happens once every view of the dialog exists.
        refreshPacks();
    }

    public final int dpToPx(float dp) {
        return UiUtils.dpToPx(getContext(), dp);
    }

    public final void refreshPacks() {
        // Clearing first makes each call replace the rows rather than add to them.
        packList.removeAllViews();
        ArrayList<FontPack> packs;
        // Reads the installed packs from the packs.json index.
        synchronized (FontPackStore.class) {
            packs = new ArrayList<>();
            if (activity != null) {
                // A null index leaves packs empty, which leads to the empty message below.
                JSONObject index = FontPackStore.readJson(new File(FontPackPaths.getRootDir(activity), "packs.json"));
                if (index != null) {
                    // The index is a JSON object keyed by pack id. An entry that is not an object
                    // is skipped, name defaults to the id, version defaults to 1, and a missing
                    // files array gives an empty file list. For example,
                    // {"p1":{"name":"Serif","files":["a.ttf","b.ttf"]}} gives pack p1 named Serif,
                    // at version 1, with two files.
                    Iterator<String> keys = index.keys();
                    while (keys.hasNext()) {
                        String id = keys.next();
                        JSONObject entry = index.optJSONObject(id);
                        if (entry == null) {
                            continue;
                        }
                        ArrayList<String> files = new ArrayList<>();
                        JSONArray fileArray = entry.optJSONArray("files");
                        if (fileArray != null) {
                            for (int i = 0; i < fileArray.length(); i++) {
                                files.add(fileArray.optString(i));
                            }
                        }
                        packs.add(new FontPack(id, entry.optString("name", id), entry.optInt("version", 1), files));
                    }
                }
            }
        }
        // With no packs, only the empty message is shown and no rows are built.
        if (packs.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.chrome_font_pack_empty);
            empty.setTextSize(14f);
            empty.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
            empty.setPadding(0, dpToPx(8), 0, dpToPx(16));
            packList.addView(empty);
            return;
        }
        
        for (FontPack pack : packs) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));
            TextView label = new TextView(activity);
            // The plural form follows the file count, so one file and three files pick different
            // wording. The format arguments are name, version and count, in that order.
            label.setText(activity.getResources().getQuantityString(R.plurals.chrome_font_pack_item, pack.files.size(), 
                    new Object[]{pack.name, pack.version, pack.files.size()}));
            label.setTextSize(15f);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
            label.setTypeface(Typeface.DEFAULT_BOLD);
            // Zero width with weight 1 lets the label take all the space the remove control
            // leaves.
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView remove = new TextView(activity);
            remove.setText(R.string.chrome_font_pack_remove);
            remove.setTextSize(14f);
            remove.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_danger));
            remove.setMinimumHeight(dpToPx(48));
            remove.setGravity(Gravity.CENTER_VERTICAL);
            remove.setPaddingRelative(dpToPx(12), dpToPx(6), dpToPx(4), dpToPx(6));
            // Each remove control carries its own pack, so a click acts on that row's pack with
            // action code 23.
            remove.setOnClickListener(new ClickDispatcher(23, this, pack));
            row.addView(remove);
            packList.addView(row);
        }
    }
}
