package app.dispatch;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.blocks.BlockActions;
import app.comment.CommentTool;
import app.draw.InkToolController;
import app.export.ExportImagesController;
import app.form.ui.StripController;
import app.pages.PagesController;
import app.pdf.render2.SignToolController;
import app.dialogs.DialogSlots;
import app.files.LanguageAdapter;
import app.galderix.RteDockPresenter;
import app.layers.LayersPanelListener;
import app.layers.LayersPanel;
import app.options.DrawerItem;
import app.options.OptionsPanel;
import app.panels.PanelRegistry;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.OutlineItem;
import app.pdf.render.PdfTextTask;
import app.pdf.render.ViewerActionHandler;
import app.search.SearchOverlay;
import app.sheet.SheetFactory;
import app.support2.TaskHandler;
import app.ui.listeners.ToolbarController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chrome.BaseDialog;
import chrome.BottomSheetPanel;
import chrome.ChromeSheet;
import chrome.SheetOverlay;

import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeViewTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ContextToolbarView;
import com.syromex.pdf.editor.ui.chrome.widget.DockBar;
import com.syromex.pdf.editor.ui.features.text.RteDock;

import editor.input.EditorController;

import formatting.BlockFormatter;

import kotlinx.coroutines.tasks.a_2;

import listeners.OnModeTapListener;

import java.util.ArrayList;

/**
 * The PDF viewer's chrome controller: it owns the bars (reading top bar, mode top bar, search
 * bar, dock), the mode panels and the sheets and dialogs opened over the pages, keeps the reader
 * mode ({@link #modes}, switched by {@code TaskHandler.switchMode}) and answers the bars' taps.
 * Actions on the document go through {@link #actionHandler} to the activity.
 */
public class PdfController implements OnModeTapListener, LayersPanelListener, ToolbarController, app.pages.PanelHandle {
    /** Value of {@link #searchState} while the search bar is open. */
    public static final int SEARCH_OPEN = 3;

    /** Forwards the chrome's actions to the activity and logs them. */
    public final ViewerActionHandler actionHandler;
    /** The dock of mode cells, shown in VIEW only. */
    public final DockBar dockBar;
    /** Where the current mode's panel is attached. */
    public final ViewGroup panelContainer;
    /** Where the current mode's tools are attached; shown outside VIEW only. */
    public final ViewGroup toolContainer;
    /** Top bar of a tool mode (back, title, undo, redo). */
    public final ChromeTopBar topBar;
    /** Top bar of plain reading. */
    public final ChromeViewTopBar viewTopBar;
    /** Top bar of the text search. */
    public final ChromeSearchTopBar searchBar;
    /** Contextual toolbar of the selected object. */
    public final ContextToolbarView toolbar;
    /** The rich-text dock of direct editing; null when the document has no direct editor. */
    public final RteDockPresenter rteDock;
    /** The inflated chrome; sheets and menus are placed in it. */
    public final ViewGroup rootView;
    /** The reader mode: primary is the current ReaderAction, secondary this controller. */
    public final TaskHandler modes;
    /** Shows sheets docked in the chrome (the forms panel's field sheets, inspect, layers). */
    public final SheetFactory sheetFactory;
    /** The colour sheet of a selected visual stamp, docked through {@link #sheetFactory}. */
    public final BlockActions blockActions;
    /** Dialogs and overlays open over the chrome. */
    public final DialogSlots dialogs = new DialogSlots();
    /** The panel of each mode. */
    public final PanelRegistry panelRegistry = new PanelRegistry();
    /** What is selected on the pages; cleared on every mode switch. */
    public final SelectionState selectionState = new SelectionState();

    /** The open search; null when the search has no results sheet of its own. */
    public SearchOverlay search;
    /** {@link #SEARCH_OPEN} while the search bar is open, 0 otherwise. */
    public int searchState;
    /** Colour picker sheet of the current annotation tool, and whether it is meant to show. */
    public ChromeSheet colorSheet;
    public boolean colorSheetShown;
    /** Comment thread sheet, and whether it is meant to show. */
    public ChromeSheet commentSheet;
    public boolean commentShown;
    /** Full-window overlay opened by the chrome (pickers, export options). */
    public SheetOverlay overlay;
    /** True while one of the top bar's menus is open. */
    public boolean menuOpen;
    /** Changes made in the current mode that have not been counted as a batch yet. */
    public boolean pendingChanges;
    /** Finished batches of changes; a mode switch closes the pending one. */
    public long changeBatches;
    /**
     * Whether the mode's changes still have to be saved: 2 or 3 make the top bar's back tap save
     * first ({@code DocumentActivity.runAfterSave}) and leave the mode only once saved.
     */
    public int saveState;
    /** True while a back tap waits for that save, so repeated taps queue nothing more. */
    public boolean leavePending;
    /** True while the chrome is hidden for reading full screen. */
    public boolean fullscreen;
    /** The chrome layout: 1 reading and tool modes, 2 direct editing, 4 page organising. */
    public int layoutMode = 1;
    /** Whether the inspect sheet of direct editing is open; it and {@link #layersOpen} exclude each other. */
    public boolean inspectOpen;
    /** Whether the layers sheet of direct editing is open. */
    public boolean layersOpen;
    /** The docked inspect sheet; made on its first opening, null once dismissed. */
    public BottomSheetPanel inspectSheet;
    /** The body of {@link #inspectSheet}, which later inspect taps push new snapshots into. */
    public app.style.SnapshotView snapshotView;
    /** The view options menu on screen; null once dismissed (CallbackDispatcher kind 2). */
    public app.ui.listeners.ViewOptionsMenu optionsMenu;
    /** The docked sheet holding {@link #optionsMenu}; null once dismissed. */
    public BottomSheetPanel optionsOwner;
    /** The docked layers sheet holding {@link #layersPanel}; null once dismissed. */
    public BottomSheetPanel layersSheet;
    /** The layers list of direct editing; reports to this controller. */
    public LayersPanel layersPanel;
    /** Keeps the inspect sheet placed when the chrome is laid out again; removed on dismissal. */
    public View.OnLayoutChangeListener inspectLayoutListener;
    /** Keeps the layers sheet placed when the chrome is laid out again; removed on dismissal. */
    public View.OnLayoutChangeListener layersLayoutListener;

    public PdfController(ViewerActionHandler actionHandler, DockBar dockBar, ViewGroup panelContainer,
            ViewGroup toolContainer, ChromeTopBar topBar, ChromeViewTopBar viewTopBar, ChromeSearchTopBar searchBar,
            ContextToolbarView toolbar, RteDock rteDock, ViewGroup rootView) {
        this.actionHandler = actionHandler;
        this.dockBar = dockBar;
        this.panelContainer = panelContainer;
        this.toolContainer = toolContainer;
        this.topBar = topBar;
        this.viewTopBar = viewTopBar;
        this.searchBar = searchBar;
        this.toolbar = toolbar;
        this.rootView = rootView;
        this.sheetFactory = new SheetFactory(rootView);
        this.blockActions = new BlockActions(rootView, sheetFactory);
        // Kind 31 is the mode holder: TaskHandler.switchMode reads the mode from primary and this
        // controller from secondary. The viewer opens reading.
        this.modes = new TaskHandler(this, false, ReaderAction.VIEW, 31);
        EditorController editor = actionHandler.activity.currentDirectEditor();
        this.rteDock = rteDock != null && editor != null ? new RteDockPresenter(editor, rteDock, toolbar, rootView) : null;
        topBar.listener = this;
        searchBar.listener = this;
        viewTopBar.listener = this;
        toolbar.controller = this;
        dockBar.setOnModeTapListener(this);
        dockBar.setActiveMode(ReaderAction.VIEW);
        // The panel of each mode the dock and the More sheet enter (the mode switch turns EDIT's
        // content editing on itself; its panel is the tool picker).
        ExportImagesController more = new ExportImagesController();
        more.callback = this;
        panelRegistry.panels.put(ReaderAction.EDIT, new app.editor.EditToolPicker());
        panelRegistry.panels.put(ReaderAction.COMMENT, new CommentTool());
        panelRegistry.panels.put(ReaderAction.MARKUP, new app.form.tools.ToolController());
        panelRegistry.panels.put(ReaderAction.DRAW, new InkToolController());
        panelRegistry.panels.put(ReaderAction.SIGN, new SignToolController());
        panelRegistry.panels.put(ReaderAction.FORMS, new StripController(ReaderAction.FORMS));
        PagesController pages = new PagesController();
        pages.host = this;
        panelRegistry.panels.put(ReaderAction.PAGES, pages);
        panelRegistry.panels.put(ReaderAction.REDACT, new StripController(ReaderAction.REDACT));
        panelRegistry.panels.put(ReaderAction.MORE, more);
        toolContainer.setVisibility(View.GONE);
        refresh();
    }

    /**
     * The modes whose tools make annotations (comment, markup, drawing, signing); leaving them
     * for a mode that is none of them ends the annotation session.
     */
    public static boolean isAnnotationMode(ReaderAction mode) {
        return mode == ReaderAction.COMMENT || mode == ReaderAction.MARKUP || mode == ReaderAction.DRAW
                || mode == ReaderAction.SIGN;
    }

    /** The current reader mode. */
    private ReaderAction mode() {
        ReaderAction mode = (ReaderAction) modes.primary;
        return mode != null ? mode : ReaderAction.VIEW;
    }

    /** True in markup, drawing or signing, whose annotation session must end before leaving. */
    public boolean isAnnotateActive() {
        ReaderAction mode = mode();
        return isAnnotationMode(mode) && mode != ReaderAction.COMMENT;
    }

    /** True in the comment mode. */
    public boolean isCommentActive() {
        return mode() == ReaderAction.COMMENT;
    }

    /** Ends the annotation session (tool back to viewing) and switches to {@code next}. */
    public void exitAnnotate(ReaderAction next) {
        DocumentActivity activity = actionHandler.activity;
        closePopups();
        if (activity.annotateMode) {
            activity.setAnnotateMode(false);
        }
        modes.switchMode(next);
    }

    /** Closes the comment thread, ends the annotation session and switches to {@code next}. */
    public void exitComment(ReaderAction next) {
        exitAnnotate(next);
    }

    /** Leaves form filling and form preparing, then switches to {@code next}. */
    public void exitForms(ReaderAction next) {
        DocumentActivity activity = actionHandler.activity;
        if (activity.fillFormMode) {
            activity.setFillFormMode(false);
        }
        if (activity.prepareFormMode) {
            activity.setPrepareFormMode(false);
        }
        modes.switchMode(next);
    }

    /**
     * Moves to the next ({@code direction} 1) or previous (-1) match of the last search, wrapping
     * at either end, and shows it. Example: of 3 matches, next from the last shows the first.
     * A query typed since the last search (DocumentActivity.pendingText) is searched first
     * (PdfTextTask's search mode, from the page shown), and its first match there is shown.
     */
    public void findNext(int direction) {
        DocumentActivity activity = actionHandler.activity;
        BlockFormatter results = activity.blockFormatter;
        if (results != null && !activity.pendingText.isEmpty() && !activity.pendingText.equals(results.query)) {
            PdfTextTask task = new PdfTextTask(results, ((AnnotationEditor) results.session).pdfCore.pageCount(),
                    activity.pendingText, activity.getCurrentPageIndex(), 0);
            results.searchTask = task;
            task.execute();
            return;
        }
        if (results == null || results.matches == null || results.matches.isEmpty()) {
            return;
        }
        int count = results.matches.size();
        if (results.currentIndex < 0) {
            results.currentIndex = direction > 0 ? 0 : count - 1;
        } else {
            results.currentIndex = ((results.currentIndex + direction) % count + count) % count;
        }
        results.refresh();
    }

    /**
     * Opens the search bar in place of the reading bar (the reading bar's search button): the
     * query field takes the focus and the keyboard comes up; {@link #closeSearch} ends it.
     */
    public void openSearch() {
        closeMenus();
        searchState = SEARCH_OPEN;
        refresh();
        refreshInsets();
        searchBar.queryField.requestFocus();
        Window window = actionHandler.activity.getWindow();
        if (window != null) {
            WindowCompat.getInsetsController(window, searchBar.queryField).show(WindowInsetsCompat.Type.ime());
        }
    }

    /**
     * Opens the document's outline in a sheet over the pages (the reading bar's outline button):
     * one row per entry (LanguageAdapter's drawer mode), and a tap on a row takes the viewer to
     * its page and closes the sheet (MultiClickListener kind 9 through {@link ViewMenuCallback}).
     * The sheet is {@link #overlay} until it is dismissed.
     */
    @SuppressWarnings("unchecked")
    public void openOutline() {
        closeMenus();
        DocumentActivity activity = actionHandler.activity;
        activity.loadOutline();
        OptionsPanel panel = new OptionsPanel();
        // The drawer rows read only the panel (b) back from the holder; the kind is a tag.
        LanguageAdapter adapter = new LanguageAdapter(new a_2(panel, 1));
        ArrayList<DrawerItem> rows = (ArrayList<DrawerItem>) adapter.getHost();
        if (activity.outlineItems != null) {
            for (Object entry : activity.outlineItems) {
                OutlineItem item = (OutlineItem) entry;
                // loadOutline has already indented the title by the entry's depth.
                rows.add(new DrawerItem(item.title, 0, item.page));
            }
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        BaseDialog sheet = new BaseDialog(activity, activity.getString(R.string.chrome_outline), null);
        sheet.content.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        SheetOverlay[] shown = new SheetOverlay[1];
        shown[0] = overlay = SheetOverlay.show(activity, sheet, true, true, reason -> {
            if (overlay == shown[0]) {
                overlay = null;
            }
        });
        panel.selectedItem = new ViewMenuCallback(this, overlay);
    }

    /**
     * Lists the last search's hits in the search's results sheet over the pages ({@link #search},
     * made here): one row per hit, by page, and a tap on a row shows that hit and closes the sheet.
     * Back closes the sheet first and the search after it. Nothing happens unless the search bar is
     * open and the search found something.
     */
    public void showSearchResults() {
        DocumentActivity activity = actionHandler.activity;
        BlockFormatter results = activity.blockFormatter;
        if (searchState != SEARCH_OPEN || results == null || results.matches == null || results.matches.isEmpty()) {
            return;
        }
        SearchOverlay open = search != null ? search : new SearchOverlay(this);
        search = open;
        if (open.sheet != null) {
            open.sheet.dismiss(2);
        }
        int count = results.matches.size();
        BaseDialog sheet = new BaseDialog(activity, activity.getResources().getQuantityString(
                R.plurals.chrome_search_results, count, count), results.query);
        for (int i = 0; i < count; i++) {
            app.pdf.render.IntPair hit = results.matches.get(i);
            android.widget.TextView row = new android.widget.TextView(activity);
            row.setText(activity.getString(R.string.chrome_search_result, hit.x + 1, hit.y + 1));
            row.setMinHeight(activity.getResources().getDimensionPixelSize(R.dimen.chrome_touch_target));
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int index = i;
            row.setOnClickListener(view -> {
                results.currentIndex = index;
                results.refresh();
                if (open.sheet != null) {
                    open.sheet.dismiss(2);
                }
            });
            sheet.content.addView(row);
        }
        SheetOverlay[] shown = new SheetOverlay[1];
        shown[0] = SheetOverlay.show(activity, sheet, true, true, reason -> {
            if (open.sheet == shown[0]) {
                open.sheet = null;
            }
        });
        open.sheet = shown[0];
    }

    /**
     * Docks the view options menu (dark reading, reflow, the four layout presets) at the bottom
     * of the chrome (the reading bar's view button). A row's tap applies it and closes the menu
     * ({@link #closeMenus}); CallbackDispatcher kind 2 forgets the menu once it is dismissed.
     */
    public void openViewOptions() {
        closeMenus();
        app.ui.listeners.ViewOptionsMenu menu = new app.ui.listeners.ViewOptionsMenu(rootView.getContext());
        menu.listener = this;
        optionsMenu = menu;
        optionsOwner = sheetFactory.show(menu, new CallbackDispatcher(2, this, menu));
    }

    /**
     * Closes the search for {@code reason}: its results sheet, the hit highlights, the search bar
     * and the keyboard, and brings back the top bar of the mode.
     */
    public void closeSearch(int reason) {
        SearchOverlay open = search;
        search = null;
        if (open != null && open.sheet != null) {
            open.sheet.dismiss(reason);
        }
        searchState = 0;
        searchBar.setQuery("");
        DocumentActivity activity = actionHandler.activity;
        if (activity.docView != null) {
            activity.docView.clearSearchHighlights();
        }
        Window window = activity.getWindow();
        if (window != null) {
            WindowCompat.getInsetsController(window, searchBar.queryField).hide(WindowInsetsCompat.Type.ime());
        }
        refresh();
        refreshInsets();
    }

    /**
     * Closes a colour picker or comment thread that is marked shown but has no sheet yet (it is
     * being built); true when there was one, so the back key stops here.
     */
    public boolean dismissTransient() {
        boolean shown = colorSheetShown || commentShown;
        closePopups();
        return shown;
    }

    /** Closes the top bar's open menu and the view options menu. */
    public void closeMenus() {
        if (optionsOwner != null) {
            optionsOwner.dismiss(2);
        }
        if (menuOpen) {
            menuOpen = false;
            refresh();
        }
    }

    /** Closes the colour picker and the comment thread. */
    public void closePopups() {
        ChromeSheet color = colorSheet;
        ChromeSheet comment = commentSheet;
        colorSheet = null;
        commentSheet = null;
        colorSheetShown = false;
        commentShown = false;
        if (color != null) {
            color.dismiss(2);
        }
        if (comment != null) {
            comment.dismiss(2);
        }
    }

    /** Closes the overlay and every dialog in {@link #dialogs}. */
    public void closeDialogs() {
        SheetOverlay open = overlay;
        overlay = null;
        if (open != null) {
            open.dismiss(2);
        }
        dialogs.closeAll(2);
    }

    /** Shows the view options (dark reading, presets) as the activity has them now. */
    public void refreshViewOptions() {
        refresh();
        refreshInsets();
    }

    /** Follows the reflow toggle: the source viewer is shown or hidden beneath the chrome. */
    public void refreshReflow() {
        refresh();
        refreshInsets();
    }

    /** Sets the chrome layout (1 reading and tools, 2 direct editing, 4 pages) and lays it out again. */
    public void setLayoutMode(int mode) {
        if (layoutMode != mode) {
            layoutMode = mode;
            refreshInsets();
        }
    }

    /** Brings back the system bars and the chrome hidden for full screen reading. */
    public void exitFullscreen() {
        if (!fullscreen) {
            return;
        }
        fullscreen = false;
        Window window = actionHandler.activity.getWindow();
        if (window != null) {
            WindowCompat.getInsetsController(window, rootView).show(WindowInsetsCompat.Type.systemBars());
        }
        refresh();
    }

    /**
     * Fills the layers list again from the direct editor's block stack, so its rows show the
     * editor's order (after a reorder was refused or undone). Nothing happens while the list or
     * the editor is missing.
     */
    public void refreshLayers() {
        EditorController editor = actionHandler.activity.currentDirectEditor();
        if (layersPanel != null && editor != null) {
            layersPanel.setLayers(editor.buildLayerItems());
        }
    }

    /**
     * Shows the one top bar that fits the state: the search bar while searching, the reading bar
     * in VIEW (none in full screen), the mode's bar with its undo and redo state otherwise; and
     * the context toolbar the selected block's actions.
     */
    public void refresh() {
        ReaderAction mode = mode();
        boolean searching = searchState == SEARCH_OPEN;
        boolean reading = mode == ReaderAction.VIEW;
        searchBar.setVisibility(searching ? View.VISIBLE : View.GONE);
        viewTopBar.setVisibility(!searching && reading && !fullscreen ? View.VISIBLE : View.GONE);
        topBar.setVisibility(!searching && !reading ? View.VISIBLE : View.GONE);
        DocumentActivity activity = actionHandler.activity;
        if (!reading) {
            topBar.setHistoryState(activity.canUndo(), activity.canRedo());
        }
        // The mode's edits still to be saved: 3 when they need a new file (save as), 2 otherwise.
        saveState = !activity.hasUnsavedEdits() ? 0 : activity.requireSaveAs ? 3 : 2;
        // The context toolbar's buttons follow the direct editor's selection, and the text-format
        // dock shows only while a text block is being edited.
        EditorController editor = actionHandler.activity.currentDirectEditor();
        toolbar.showActions(editor != null ? editor.session.currentElement() : null);
        if (rteDock != null) {
            rteDock.refresh();
        }
    }

    /** Places the inspect sheet in {@code container}, the chrome's root; see {@link #positionSheet}. */
    public void positionInspectSheet(ViewGroup container) {
        positionSheet(inspectSheet, container);
    }

    /** Places the layers sheet in {@code container}, the chrome's root; see {@link #positionSheet}. */
    public void positionLayersSheet(ViewGroup container) {
        positionSheet(layersSheet, container);
    }

    /**
     * Keeps a sheet docked at the bottom of {@code container} below the top bar: its height is
     * capped at the container's height less the visible top bar, so the mode's back, undo and redo
     * stay reachable over a tall sheet. Example: a 1,800 px root under a 150 px bar caps a sheet
     * at 1,650 px. Nothing happens before the container is laid out. The new height is posted,
     * since this runs during a layout pass, and set only when it changes, so it can't loop.
     */
    private void positionSheet(BottomSheetPanel sheet, ViewGroup container) {
        if (sheet == null || container.getHeight() <= 0) {
            return;
        }
        int bar = topBar.getVisibility() == View.VISIBLE ? topBar.getHeight() : 0;
        int max = Math.max(1, container.getHeight() - bar);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = sheet.getMeasuredHeight() > max ? max : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            sheet.post(() -> sheet.setLayoutParams(params));
        }
    }

    /** Lays the chrome out again when the activity has one. */
    private void refreshInsets() {
        ChromeLayoutManager host = actionHandler.activity.chromeHost;
        if (host != null) {
            host.updateReadingMode();
        }
    }

    /**
     * What is selected on the pages (an annotation, a block); the mode panels read it and a mode
     * switch clears it.
     */
    public final class SelectionState {
        /** The selected object, null when nothing is. */
        public Object selected;

        /** Drops the selection and its highlight on the pages. */
        public void clear() {
            selected = null;
            DocumentActivity activity = actionHandler.activity;
            if (activity.docView != null) {
                activity.docView.setSelectedAnnotation(null);
            }
        }
    }
}
