/*
 * Hosts a PDF document for reading and editing: onCreate works out a name, size and type for the
 * incoming URI, opens it through PdfCore into the AnnotationEditor held in document, and
 * setupViews builds the page view, chrome and ad slots around it. The reader modes (annotate,
 * direct content editing, page editing, form filling and form preparing) each leave the others
 * when entered, and begin an edit session whose baselines let hasUnsavedEdits, discardChanges and
 * the save prompt tell what changed: undo depth, form history, page count and an unsaved flag.
 * Saves and exports first pass through flushThenRun, which waits for the direct editor's queue to
 * drain, then take a token from saveGate. While a flush or save is in flight, touches and keys are
 * swallowed and Back is deferred. Picker results come back to onActivityResult by request code,
 * and onDestroy releases the document only after the editor queue has gone quiet.
 */
package com.briteto.pdf.viewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.SaveCopyTask;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.h1_2;
import androidx.room.m_2;

import annotation.AnnotationType;
import history.AnnotationStore;
import app.back.BackDispatcher;
import base.BaseActivity;
import app.task2.BaseTask;
import app.cleanup.DocumentReleaseRunnable;
import app.concurrent.TaskFuture;
import app.dialogs.DialogSlots;
import app.dispatch.ReaderAction;
import app.dispatch.ChromePanel;
import app.dispatch.FlushTimeout;
import app.dispatch.PdfController;
import app.editor.HistoryTask;
import app.editor.EditState;
import app.editor.FinishOnce;
import app.editor.GuardedExecutor;
import app.editor.TextEditOverlay;
import app.editor.QuiescenceTask;
import app.editor.TextEditController;
import app.editor.TextEditQueue;
import content.ContentNode;
import app.editor.state.EngineRef;
import app.editor.state.HistoryStack;
import app.support2.TaskHandler;
import app.export.PageImageExportRunnable;
import app.flags.ResetFlag;
import app.flush.FlushCallback;
import formatting.BlockFormatter;
import app.forms.FormField;
import app.forms.FormFieldOptions;
import app.formtools.FormToolKind;
import app.history.EditRecord;
import app.history.HistoryAction;
import app.history.WidgetSnapshot;
import app.holder.CallbackWrapper;
import ui.AnimationListener;
import androidx.core.graphics.Insets;
import logging.Logger2;
import app.open.OpenRequest;
import app.pageedit.PageEditTracker;
import app.pages.UndoResult;
import app.panels.PanelRegistry;
import app.pdf.model.PdfOutlineItem;
import app.pdf.model.PdfItemList;
import app.pdf.render.PremiumActionCallback;
import app.pdf.render.DocumentActionCallback;
import app.pdf.render.ActivityHost;
import app.pdf.render.DocumentActionRunnable;
import app.pdf.render.PageLayoutTask;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.AnnotationTool;
import app.pdf.render.ButtonListener;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.ContentSeekableStream;
import app.pdf.render.DismissCallback;
import app.pdf.render.SaveChangesDialogAction;
import app.pdf.render.DocumentActivityHolder;
import app.pdf.render.DocumentActivityRef;
import app.pdf.render.DocumentCallback;
import app.pdf.render.DocumentEventRunnable;
import app.pdf.render.DocumentHost;
import app.pdf.render.PdfTextTask;
import app.pdf.render.EndContentListener;
import app.pdf.render.FinishOnCancelListener;
import app.pdf.render.ImageInsertTask;
import app.pdf.render.ImageSaveTask;
import app.pdf.render.InputDialogShowListener;
import app.pdf.render.NativeDocumentHandle;
import app.pdf.render.OutlineItem;
import app.pdf.render.PageAdapter;
import app.pdf.render.PageScrollMode;
import app.pdf.render.PdfPageView;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render.SaveDocumentTask;
import app.pdf.render.ScrollOrientation;
import app.pdf.render.SignatureImportTask;
import app.pdf.render.SketchView;
import app.pdf.render.SlotMetricsListener;
import app.pdf.render.DocumentLoadRunnable;
import app.pdf.render.DocumentOpenTask;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.ViewerActionHandler;
import app.pdf.storage.ChromeInsetsListener;
import app.pdf.storage.TaggedHolder;
import app.jaldetro.CombineCallback;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.SignatureImageTask;
import reflow.ReflowUtils;
import app.release.EngineReleaseRunnable;
import app.save.SaveGate;
import app.settings.SettingsCache;
import app.search.SearchOverlay;
import app.pagenav.PageNavigator;
import app.session.RecoveryMarker;
import app.pdf.render2.CallbackHolder;
import app.pdf.render2.FileRequest;
import app.pdf.render2.SignToolController;
import app.support.MultiTaskHelper;
import app.strings.TextUtil;
import app.task.TaskKey;
import app.task.TaskRunner;
import app.text.StringUtils;
import app.galderix.FontAssistDialog;
import app.galderix.KeyboardHeightWatcher;
import app.galderix.RteDockPresenter;
import app.theme.ColorScheme;
import app.ui.Layouts;
import app.ui.host.MultiHostAdapter;
import app.util.CallbackRef;
import app.viewer.DocumentView;
import app.viewer.DocumentViewFactory;

import chrome.ChromeSheet;
import chrome.CombineRunnable;
import chrome.MessageDialog;
import chrome.PasswordDialog;
import chrome.ProgressCardDialog;
import chrome.SheetOverlay;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.PdfCore;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeViewTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ContextToolbarView;
import com.syromex.pdf.editor.ui.chrome.widget.DockBar;
import com.syromex.pdf.editor.ui.features.text.RteDock;
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;
import com.sysafen.ezteditor.core.common.ZensaTorOwner;
import com.sysafen.ezteditor.core.common.ReaderAdsConfig;
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy;
import com.sysafen.ezteditor.core.ui.BannerAdSlotView;
import com.sysafen.ezteditor.core.ui.NativeAdSlotView;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessRegistry;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumFeature;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumPrompt;

import editor.input.EditMode;
import editor.input.EditorController;

import forms.controller.FormFieldController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DocumentActivity extends BaseActivity implements DocumentHost {
	public static final int DEFAULT_MODE;
	/**
	 * Outline rows built once by loadOutline; null until the first load.
	 */
	public ArrayList outlineItems;
	/**
	 * The page view, request and field of a certificate signature waiting on the file picker; the
	 * request-2 result reads and clears all three, and acts only when each is still set.
	 */
	public PdfPageView pendingSignaturePageView;
	public boolean outlineTruncated;
	public TaskKey pendingSignatureRequest;
	public boolean returnToLibrary;
	public FormField pendingSignatureField;
	public com.facebook.ads.BackInvokedHandler backInvokedCallback;
	public PdfPageView pendingSignatureImagePageView;
	/**
	 * State for an image pick in flight; the request-4 result reads it and then clears every one
	 * of these fields, whichever branch ran.
	 */
	public PdfPageView pendingImagePageView;
	public boolean pendingDirectImageInsert;
	public a0_2 pendingImagePlacement;
	public boolean pendingDirectImageReplace;
	/**
	 * Label and detail kept for the request-7 copy; both are read and cleared when its result
	 * arrives.
	 */
	public String pendingExportLabel;
	public String pendingExportDetail;
	/**
	 * Folder under the app's files directory where a request-10 signature image is stored as PNG,
	 * plus the callback whose placement starts once the image is written; both are cleared after
	 * that result.
	 */
	public String signatureImageDir;
	public MultiTaskHelper signatureImageCallback;
	/**
	 * Options for a request-11 page export: mode 1 means JPEG and mode 2 PNG, and suppressed picks
	 * the higher quality.
	 */
	public AnimationListener pendingImageExportOptions;
	/**
	 * Set in onDestroy and read during page export, so a failed draw is reported as a
	 * cancellation; finishExport resets it.
	 */
	public volatile boolean exportCancelled;
	/**
	 * Native handle that page export draws with; finishExport and onDestroy release it.
	 */
	public volatile NativeDocumentHandle renderHandle;
	public boolean darkReading;
	public ProgressCardDialog progressDialog;
	/**
	 * The one running AI text-preparation task. While it is set, prepareDocumentForAi starts no
	 * other, and onDestroy cancels it.
	 */
	public PdfTextTask prepareTask;
	public DocumentView sourceViewer;
	/**
	 * Document revision the source viewer was built for; a newer revision makes showSourceViewer
	 * rebuild the viewer.
	 */
	public long sourceViewerVersion;
	public boolean sourceViewerShown;
	/**
	 * Viewport insets handed to a source viewer when it is built.
	 */
	public int chromeInsetStart;
	public int chromeInsetEnd;
	public boolean annotateMode;
	/**
	 * The open document. Code throughout casts it to AnnotationEditor, and onDestroy nulls it
	 * before the release.
	 */
	public AnnotationSession document;
	public boolean directEditMode;
	public AnnotationSession openedDocument;
	public boolean editUnavailableShown;
	public ReaderGestureHandler docView;
	/** The document view's page adapter, set up with the views; edits cancel its page loads. */
	public PageAdapter pageLoader;
	public boolean pageEditMode;
	public NativeAdSlotView nativeAdSlot;
	public boolean fillFormMode;
	public boolean nativeAdLoaded;
	public boolean prepareFormMode;
	public boolean hasMultiplePages;
	public boolean nativeAdContentActive;
	public boolean switchingFormMode;
	public BannerAdSlotView bannerAdSlot;
	/**
	 * Annotation undo depth when the current session began, or after the last matching reload or
	 * session end; a depth above it counts as unsaved.
	 */
	public int baselineAnnotationHistory;
	public View chromeLayer;
	/**
	 * Form history size and latest form revision taken at the same points; a difference in either
	 * one means the form edits are unsaved.
	 */
	public int baselineFormHistory;
	public RelativeLayout contentLayout;
	public long baselineFormVersion;
	/** The page count the edit session began with; Discard takes the pages a Combine added past it. */
	public int baselinePageCount;
	public ChromeLayoutManager chromeHost;
	public String docTitle;
	/**
	 * Bumped by beginEditSession and endEditSession, so applyReloadState can tell whether a save's
	 * snapshot still belongs to the current session.
	 */
	public long editGeneration;
	public String docKey;
	public boolean editSessionActive;
	public Uri docUri;
	/**
	 * True when the active session was begun for a form mode; it makes the change checks use form
	 * history rather than annotation undo depth.
	 */
	public boolean formSession;
	/**
	 * Restored from the saved state, or read from the launch intent on first creation, and saved
	 * again in onSaveInstanceState.
	 */
	public boolean requireSaveAs;
	/**
	 * Whether a recovery marker existed when the session began; discarding a form session clears
	 * the marker only when there was none.
	 */
	public boolean markedAtSessionStart;
	public String openError;
	/**
	 * Set by markRecovery and cleared by clearRecovery; in direct editing it alone decides
	 * hasUnsavedEdits.
	 */
	public boolean recoveryMarked;
	/**
	 * The kinds of edit marked (markRecovery "page", "content", "form") since the last save that
	 * left nothing unsaved; a save with edits left re-marks recovery from them.
	 */
	public boolean pageChanged, contentChanged, formChanged;
	public TaskRunner formActionRunner;
	public boolean pendingCloseSave;
	public GuardedExecutor editExecutor;
	/**
	 * True from the start of flushThenRun until onFlushFinished. While it is set, another flush is
	 * refused and input is swallowed.
	 */
	public boolean flushPending;
	public CallbackHolder executorCallbacks;
	/**
	 * Counter that gives each flush its own number, carried by both its timeout and its completion
	 * callback.
	 */
	public long flushToken;
	public BlockFormatter blockFormatter;
	/**
	 * Set when Back arrives during a flush or save; resumeDeferredBack replays the press once that
	 * work ends.
	 */
	public boolean backDeferred;
	public AnimationListener softInputRestorer;
	public boolean destroyed;
	public MultiHostAdapter themeColors;
	/**
	 * The actions to run after a save succeeds or fails. runPendingAction and runSaveFailureAction
	 * each clear both before running their own.
	 */
	public Runnable afterSaveAction;
	public AlertDialog.Builder alertBuilder;
	public Runnable afterSaveFailure;
	public boolean linksEnabled;
	public Boolean stateOverride;
	/**
	 * Keeps the recovery marker for this document; markRecovery and setupViews reach the activity
	 * through its value, and clearRecovery removes the marker through it.
	 */
	public final TaggedHolder recoveryStore = new TaggedHolder(new PageNavigator(this), 6);
	public final PageEditTracker pageEditTracker = new PageEditTracker();
	/**
	 * Holds the active save token (0 when idle) and the last token issued; acquireSaveToken and
	 * finishSaveTask change it under its lock.
	 */
	public final SaveGate saveGate = new SaveGate(0);
	/** Writes the document to a save's temporary file and keeps the latest one (SaveDocumentTask). */
	public final SettingsCache closeGate = new SettingsCache();
	public final Handler handler = new Handler();
	/**
	 * AI action waiting for the premium flow to return (request 12); 0 means none. Kept across
	 * recreation through the saved state.
	 */
	public int pendingAiAction = 0;
	/**
	 * AI action to run once the activity is resumed; runPendingAiAction takes it, and 0 means
	 * none.
	 */
	public int rewardedAiAction = 0;
	public FormToolKind formTool = FormToolKind.FILL;
	/**
	 * Marks the session as holding unsaved edits beyond what the history depths show; reset when a
	 * session starts and when it ends.
	 */
	public final ResetFlag unsavedFlag = new ResetFlag();
	public String pendingText = "";
	/**
	 * History of page-mode operations; discardChanges undoes the steps held in its secondary
	 * stack's primary deque.
	 */
	public final HistoryStack pageEditHistory = new HistoryStack(new PageNavigator(this));
	public int inkColor = Color.RED;
	public int highlightColor = Color.YELLOW;
	public int areaHighlightColor = -256;
	public int textHighlightColor = -256;
	public int underlineColor = -65536;
	public int strikeOutColor = -65536;
	public int editTextColor = -16777216;
	public float annotationStrokeWidth = 4.0F;
	public int defaultTextSize = 10;
	public Insets chromeInsets = Insets.NONE;
	public PageScrollMode pageMode = PageScrollMode.PageByPage;
	public ScrollOrientation scrollDirection = ScrollOrientation.Horizontal;
	public int hostNightMode = 0;
	/**
	 * Render cache budget in bytes (16 MiB until configureRenderCache sizes it); trim and
	 * low-memory calls apply fractions of it, and onResume restores it.
	 */
	public long renderCacheBytes = 16777216L;
	/**
	 * Budget last handed to the engine; -1 means none yet, so the next setRenderCacheBytes always
	 * applies.
	 */
	public long appliedCacheBytes = -1L;
	/**
	 * Page cache level restored in onResume: 3, or 2 on low-RAM devices. Memory trims lower it to
	 * 2, 1 or 0.
	 */
	public int memoryLevel = 3;

	static {
		DEFAULT_MODE = 0;
	}

	/**
	 * Builds a file name with suffix placed before the extension; a null name becomes
	 * "document.pdf". When a dot follows at least one character, the part before the dot plus
	 * suffix goes to m_2.appendTail with the dot's index, so "report.pdf" with "-signed" starts
	 * from "report-signed". A name with no dot, or only a leading one such as ".pdf", goes instead
	 * to StringUtils.concat with ".pdf" as the last part.
	 */
	public static String withSuffix(String name, String suffix) {
		if (name == null) {
			name = "document.pdf";
		}
		int lastIndexOf = name.lastIndexOf('.');
		if (lastIndexOf > 0) {
			return m_2.appendTail(lastIndexOf, name, new StringBuilder().append(name.substring(0, lastIndexOf)).append(suffix));
		}
		return StringUtils.concat(name, suffix, ".pdf");
	}

	/**
	 * Maps an annotation type to the tool that draws it; any type not tested here, null included,
	 * falls back to Ink.
	 */
	public static AnnotationTool toolForAnnotation(AnnotationType type) {
		if (type == AnnotationType.ERASER) {
			return AnnotationTool.Eraser;
		}
		if (type == AnnotationType.SHAPE_RECT) {
			return AnnotationTool.ShapeSquare;
		}
		if (type == AnnotationType.SHAPE_OVAL) {
			return AnnotationTool.ShapeCircle;
		}
		if (type == AnnotationType.SHAPE_LINE) {
			return AnnotationTool.ShapeLine;
		}
		if (type == AnnotationType.HIGHLIGHT) {
			return AnnotationTool.Highlight;
		}
		if (type == AnnotationType.AREA_HIGHLIGHT) {
			return AnnotationTool.AreaHighlight;
		}
		if (type == AnnotationType.TEXT_HIGHLIGHT) {
			return AnnotationTool.TextHighlight;
		}
		if (type == AnnotationType.UNDERLINE) {
			return AnnotationTool.Underline;
		}
		if (type == AnnotationType.STRIKE_OUT) {
			return AnnotationTool.StrikeOut;
		}
		return AnnotationTool.Ink;
	}

	/** Result 2 means the editor drain timed out, 3 means it failed. */
	public static void onFlushFinished(DocumentActivity activity, int result, Runnable action, Runnable failure) {
		activity.flushPending = false;
		// gone covers every way the activity can be ending. A drain that timed out (2) still saves
		// while the activity lives and a document is open. A failure (3), a closing activity or a
		// missing document takes the failure path.
		boolean gone = activity.destroyed || activity.isFinishing() || activity.isDestroyed();
		if (!gone && result != 3 && activity.document != null) {
			if (result == 2) {
				Log.w("EzPdf", "editor drain timed out; saving anyway");
				Toast.makeText(activity, R.string.chrome_doc_save_prepare_slow, Toast.LENGTH_SHORT).show();
			}
			action.run();
			return;
		}
		// The failure path clears the stored after-save actions and runs their failure action,
		// then the caller's own failure, then replays any Back press held back while the flush
		// ran.
		activity.runSaveFailureAction();
		if (!gone) {
			Toast.makeText(activity, R.string.chrome_doc_save_prepare_failed, Toast.LENGTH_LONG).show();
		}
		if (failure != null) {
			failure.run();
		}
		activity.resumeDeferredBack();
	}

	/**
	 * Copies file to a content URI. Mode "wt" opens the target for writing and truncates it, so a
	 * shorter copy leaves none of the old bytes behind. A null stream from the resolver becomes
	 * FileNotFoundException; on any error both streams are closed and the error is rethrown.
	 */
	public static void copyFileToUri(DocumentActivity activity, File file, Uri uri) throws IOException {
		FileInputStream input = null;
		OutputStream output = null;
		try {
			output = activity.getContentResolver().openOutputStream(uri, "wt");
			if (output == null) {
				throw new FileNotFoundException("Cannot open " + uri);
			}
			input = new FileInputStream(file);
			// Copies in 64 KiB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[65536];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (Throwable error) {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			throw error;
		}
		input.close();
		output.close();
	}

	/**
	 * Creates an image document for one page inside a tree the user picked. The name is
	 * exportBaseName, then "-page-", the one-based page number padded to three digits, and the
	 * extension: page index 4 of "Q1-notes" as PNG gives "Q1-notes-page-005.png". Mode 1 selects
	 * JPEG and mode 2 PNG, for both the extension and the MIME type.
	 */
	public static Uri createPageImageDocument(DocumentActivity activity, Uri treeUri, int pageIndex, AnimationListener options) {
		try {
			// The tree URI is not itself a document, so the tree's root document is built from it
			// to serve as the parent.
			Uri parent = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
			StringBuilder builder = new StringBuilder().append(activity.exportBaseName()).append("-page-")
					.append(String.format(Locale.ROOT, "%03d", Integer.valueOf(pageIndex + 1))).append(".");
			int format = options.mode;
			String extension;
			if (format != 1) {
				if (format != 2) {
					throw null;
				}
				extension = "png";
			} else {
				extension = "jpg";
			}
			String displayName = builder.append(extension).toString();
			ContentResolver contentResolver = activity.getContentResolver();
			int mimeFormat = options.mode;
			String mimeType;
			if (mimeFormat != 1) {
				if (mimeFormat != 2) {
					throw null;
				}
				mimeType = "image/png";
			} else {
				mimeType = "image/jpeg";
			}
			Uri created = DocumentsContract.createDocument(contentResolver, parent, mimeType, displayName);
			// A provider may return null instead of throwing; that case becomes an IOException
			// naming the file.
			if (created == null) {
				throw new IOException("Cannot create " + displayName);
			}
			return created;
		} catch (Throwable error) {
			// sneakyThrow rethrows the checked exception unchanged, even though this method
			// declares none.
			throw sneakyThrow(error);
		}
	}

	/**
	 * Starts an asynchronous save of the open document to uri, guarded by a save token.
	 */
	public static void saveToUri(DocumentActivity activity, Uri uri) {
		// A save in the REDACT mode applies its redactions: the text under each mark leaves the
		// document and its place is painted over, before the version below is read.
		ChromeLayoutManager chrome = activity.chromeHost;
		if (chrome != null && chrome.host.modes.primary == ReaderAction.REDACT) {
			((AnnotationEditor) activity.document).pdfCore.applyAllRedactions();
		}
		// Key, revision, unsaved state and edit generation are all read here on the main thread
		// and handed to the task, so later edits do not change what the task was given.
		Uri source = activity.docUri;
		String key = TaggedHolder.firstNonEmpty(activity.docKey, source != null ? source.toString() : null);
		AnnotationSession session = activity.document;
		long version = ((AnnotationEditor) session).revision;
		boolean unsaved = activity.hasUnsavedEdits();
		long generation = activity.editGeneration;
		// Token 0 means another write already holds the gate; the request is dropped and its
		// after-save failure action runs.
		long token = activity.acquireSaveToken();
		if (token == 0L) {
			Log.w("EzPdf", "save refused: another document write is already in flight");
			Toast.makeText(activity, R.string.chrome_doc_save_busy, Toast.LENGTH_SHORT).show();
			activity.runSaveFailureAction();
			return;
		}
		AsyncTask task = new SaveDocumentTask(activity, session, uri, generation, version, unsaved, key, token);
		try {
			task.execute();
		} catch (RuntimeException error) {
			activity.runSaveFailureAction();
			activity.finishSaveTask(token);
			Toast.makeText(activity,
					activity.getString(R.string.chrome_doc_save_failed) + ": " + activity.errorText(error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes the session's document to file and checks that something landed. The direct path
	 * opens a descriptor that creates or truncates the file and passes it to saveToFd, where a
	 * result of zero or less is a failure. The other path gives writeOrThrow the absolute path.
	 * Try-with-resources closes the descriptor before the size check.
	 */
	public static void writeSnapshot(DocumentActivity activity, AnnotationSession session, File file, boolean direct)
			throws IOException {
		if (direct && session instanceof AnnotationEditor) {
			try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
							| ParcelFileDescriptor.MODE_TRUNCATE)) {
				if (((AnnotationEditor) session).pdfCore.saveToFd(3, descriptor.getFd()) <= 0L) {
					throw new IOException("PDF snapshot write failed");
				}
			}
		} else {
			String absolutePath = file.getAbsolutePath();
			((AnnotationEditor) session).writeOrThrow(absolutePath);
		}
		// Both paths end with this check, so a call that reports success but leaves no regular
		// file, or a zero-length one, still fails.
		if (!file.isFile() || file.length() == 0L) {
			throw new IOException("PDF snapshot is empty");
		}
	}

	/**
	 * Opens the system create-document screen for a PDF, suggesting title as the name; the chosen
	 * URI comes back to onActivityResult under requestCode.
	 */
	public static void requestCreateDocument(DocumentActivity activity, int requestCode, String title) {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		ExternalOpenAdsBridge.pendingOpenAds();
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Renders one page into an ARGB bitmap and writes it to uri as PNG or JPEG; every failure is
	 * an IOException naming the one-based page.
	 */
	public static void exportPageImage(DocumentActivity activity, AnnotationSession session, int pageIndex, Uri uri,
			AnimationListener options) throws IOException {
		AnnotationEditor editor = (AnnotationEditor) session;
		PdfCore core = editor.pdfCore;
		PointF size = new PointF(core.pageWidth(pageIndex), core.pageHeight(pageIndex));
		float width = size.x;
		// A width or a height of zero or less skips straight to the size error at the end.
		if (!(width <= 0.0F)) {
			float height = size.y;
			if (!(height <= 0.0F)) {
				boolean highQuality = options.suppressed;
				double maxScale = highQuality ? 3.0 : 2.0;
				double maxPixels = highQuality ? 1.6E07 : 8E06;
				int[] dimensions = new int[2];
				double pageWidth = width;
				double pageHeight = height;
				// The scale is capped by the quality's maximum (2, or 3 for high quality), by 4096
				// pixels on each side, and by a pixel budget (8 or 16 million); the floor only
				// keeps the longer side at one pixel. An A4 page of 595 by 842 points at normal
				// quality scales by 2, to 1190 by 1684 pixels. A 2000 by 3000 page is held by the
				// pixel budget to about 1.155, giving 2310 by 3465.
				double scale = Math.max(Math.min(Math.min(maxScale, Math.min(4096.0 / pageWidth, 4096.0 / pageHeight)),
						Math.sqrt(maxPixels / (width * height))), 1.0 / Math.max(width, height));
				dimensions[0] = Math.max(1, (int) Math.ceil(pageWidth * scale));
				dimensions[1] = Math.max(1, (int) Math.ceil(pageHeight * scale));
				Bitmap bitmap;
				try {
					bitmap = Bitmap.createBitmap(dimensions[0], dimensions[1], Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError error) {
					throw new IOException("Not enough memory for page " + (pageIndex + 1), error);
				}
				try {
					// The bitmap is filled with colour -1 before drawing, so areas the page leaves
					// unpainted take that colour rather than transparency, which JPEG could not
					// keep.
					bitmap.eraseColor(-1);
					int bitmapWidth = dimensions[0];
					int bitmapHeight = dimensions[1];
					NativeDocumentHandle handle = activity.renderHandle;
					boolean rendered;
					// When AnnotationEditor.isEnabled reports true for the handle, the page is not
					// drawn and the export fails below.
					if (AnnotationEditor.isEnabled(handle)) {
						rendered = false;
					} else {
						rendered = editor.pdfCore.drawPage(pageIndex, bitmap, bitmapWidth, bitmapHeight, 0, 0, false,
								handle != null ? handle.handle : 0L);
					}
					if (!rendered) {
						// onDestroy sets exportCancelled, so a draw that fails once the activity
						// is closing is reported as a cancellation rather than a render error.
						if (activity.exportCancelled) {
							throw new IOException("Image export cancelled");
						}
						throw new IOException("Cannot render page " + (pageIndex + 1));
					}
					try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "w")) {
						if (stream == null) {
							throw new IOException("Cannot open the image destination");
						}
						int format = options.mode;
						// PNG is written at quality 100. JPEG uses 95 for high quality and 85
						// otherwise.
						if (!bitmap.compress(format == 2 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
								format == 2 ? 100 : options.suppressed ? 95 : 85, stream)) {
							throw new IOException("Cannot encode page " + (pageIndex + 1));
						}
						stream.flush();
					}
				} finally {
					// The bitmap is recycled on every path, whether it was written or abandoned.
					bitmap.recycle();
				}
				return;
			}
		}
		throw new IOException("Cannot read page " + (pageIndex + 1) + " size");
	}

	public final void promptSaveBeforeClose() {
		// With nothing unsaved, modes are left and the pending action runs without a prompt.
		// Discard, save and dismiss each get their own SaveChangesDialogAction code.
		if (!hasUnsavedEdits()) {
			clearModes();
			runPendingAction();
			return;
		}
		ActivityHost host = new ActivityHost(this);
		MessageDialog dialog = new MessageDialog(this, getString(R.string.chrome_save_changes_title),
				getString(R.string.chrome_save_changes_message));
		String string = getString(R.string.chrome_discard);
		dialog.setSecondaryAction(new SaveChangesDialogAction(host, 0), string);
		dialog.setPrimaryAction(getString(R.string.chrome_save), false, new SaveChangesDialogAction(host, 1));
		dialog.cancelAction = new SaveChangesDialogAction(host, 2);
		dialog.show();
	}

	/**
	 * Copies the activity's annotation colours into the page view, then has each page view already
	 * built refresh its colours. Stroke width and edit-text colour go through their setters.
	 * Nothing happens before the view exists.
	 */
	public final void applyAnnotationColors() {
		PdfViewBase view = docView;
		if (view == null) {
			return;
		}
		view.inkColor = inkColor;
		view.highlightColor = highlightColor;
		view.areaHighlightColor = areaHighlightColor;
		view.textHighlightColor = textHighlightColor;
		view.underlineColor = underlineColor;
		view.strikeOutColor = strikeOutColor;
		SparseArray pages = view.pageViews;
		for (int i = 0; i < pages.size(); i++) {
			view.refreshPageColors((PdfPageView) pages.valueAt(i));
		}
		docView.setAnnotationStrokeWidth(annotationStrokeWidth);
		docView.setEditTextColor(editTextColor);
	}

	/**
	 * Turns an open failure into a message. SecurityException means no permission. A
	 * FileNotFoundException whose text contains "eacces" or "permission denied", in any case (for
	 * example "open failed: EACCES (Permission denied)"), is also a permission problem; any other
	 * means the file is missing. Other errors show errorText's detail.
	 */
	public final String describeOpenError(Exception error) {
		if (error instanceof SecurityException) {
			return getString(R.string.chrome_doc_open_failed_no_permission);
		}
		String detail = errorText(error);
		if (error instanceof FileNotFoundException) {
			String normalized = detail.toLowerCase(Locale.ROOT);
			if (!normalized.contains("eacces") && !normalized.contains("permission denied")) {
				return getString(R.string.chrome_doc_open_failed_missing);
			}
			return getString(R.string.chrome_doc_open_failed_no_permission);
		}
		return detail;
	}

	/**
	 * The end-of-document native ad slot shows only when the document has more than one page and
	 * the page view, not the source viewer, has its end content visible and not blocked; otherwise
	 * the slot is suppressed. The first time both hold, the slot loads with a provider from the
	 * activity, else from the application, else null. nativeAdLoaded stops it loading again until
	 * onDestroy resets it.
	 */
	public final void updateNativeAdState() {
		AnnotationSession doc = document;
		hasMultiplePages = doc != null && ((AnnotationEditor) doc).pageCount() > 1;
		if (nativeAdSlot != null) {
			PdfViewBase view;
			boolean atEnd = !sourceViewerShown && (view = docView) != null && view.endContentVisible()
					&& !view.endContentBlocked();
			nativeAdSlot.setSuppressed(!hasMultiplePages || !atEnd);
			if (hasMultiplePages && atEnd && !nativeAdLoaded) {
				NativeAdSlotView slot = nativeAdSlot;
				if (slot != null) {
					nativeAdLoaded = true;
					slot.load(this instanceof ZensaTorOwner ? ((ZensaTorOwner) this).getZensaTor()
							: getApplication() instanceof ZensaTorOwner
									? ((ZensaTorOwner) getApplication()).getZensaTor() : null,
							"pdf_document_end");
					nativeAdSlot.setDeferredContentActive(nativeAdContentActive);
				}
			}
		}
	}

	/**
	 * Detaches the source viewer from contentLayout, only if that layout is still its parent, then
	 * destroys it and clears the field. Without a viewer it does nothing.
	 */
	public final void releaseSourceViewer() {
		DocumentView viewer = sourceViewer;
		if (viewer == null) {
			return;
		}
		View view = viewer.getView();
		if (view != null) {
			ViewParent parent = view.getParent();
			ViewGroup layout = contentLayout;
			if (parent == layout) {
				layout.removeView(view);
			}
		}
		sourceViewer.destroy();
		sourceViewer = null;
	}

	/**
	 * The page view's direct editor, or null before the view exists.
	 */
	public final EditorController currentDirectEditor() {
		PdfViewBase view = docView;
		if (view != null) {
			return view.getDirectEditor();
		}
		return null;
	}

	/** Rolls the active mode back to the state it had when it was entered. */
	public final void discardChanges() {
		// Without a document there is nothing to roll back, so the pending save's failure action
		// runs instead.
		AnnotationSession doc = document;
		if (doc == null) {
			runSaveFailureAction();
			return;
		}
		// Direct editing: the keyboard is hidden and a HistoryTask (mode 0, discard every edit) is queued for the
		// current page before the mode is left. The recovery marker is then cleared.
		if (directEditMode) {
			EditorController editor = currentDirectEditor();
			if (editor != null) {
				ContentNode node = editor.session;
				EzPdfEditorEngine engine = ((EngineRef) node.engineRef).engine();
				if (engine != null) {
					((TextEditController) node.imeController).endEdit(true, true);
					int page = ((EditState) node.state).pageIndex;
					((TextEditQueue) node.queue).enqueue(new HistoryTask(node, engine, page, 0), true);
				}
			}
			clearRecovery();
			clearModes();
			refreshChrome();
			runPendingAction();
			return;
		}
		boolean changed = false;
		if (pageEditMode) {
			// Page mode: steps are undone one at a time until none remain or one fails, which
			// shows the failure and stops. The view then goes to the page of the last step undone,
			// and stays put when none was. Both deques are emptied even after a failure.
			HistoryStack history = pageEditHistory;
			HistoryStack stack = (HistoryStack) history.secondary;
			PageNavigator bridge = (PageNavigator) history.primary;
			int page = bridge.activity.getCurrentPageIndex();
			while (!((ArrayDeque) stack.primary).isEmpty()) {
				UndoResult result = stack.undo((CallbackRef) history.extra);
				if (!result.success) {
					bridge.showOperationFailed();
					break;
				}
				page = result.page;
				changed = true;
			}
			stack.clear((ArrayDeque) stack.primary);
			stack.clear((ArrayDeque) stack.secondary);
			if (changed) {
				bridge.goToPage(page);
			}
		} else if (formSession) {
			// Form session: steps go back while the deque's size exceeds the session baseline,
			// floored at zero, and each call succeeds; a baseline of 3 with 5 entries takes two
			// steps. Snapshots held by the other deque's entries are deactivated and dropped
			// before that deque is cleared.
			int baseline = baselineFormHistory;
			h1_2 forms = ((AnnotationEditor) doc).history;
			synchronized (forms.c) {
				int max = Math.max(0, baseline);
				while (((ArrayDeque) forms.d).size() > max && forms.w()) {
					changed = true;
				}
				ArrayDeque pending = (ArrayDeque) forms.e;
				for (HistoryAction edit : (ArrayDeque<HistoryAction>) pending) {
					WidgetSnapshot widget = edit.snapshot;
					if (widget != null) {
						widget.active = false;
						edit.snapshot = null;
					}
				}
				pending.clear();
			}
		} else {
			// Annotation session: undo runs until the undo stack is back at the baseline depth or
			// an undo fails. The redo stack is then cleared, so nothing undone here can be redone.
			int baseline = baselineAnnotationHistory;
			AnnotationStore history = ((AnnotationEditor) doc).annotationStore;
			synchronized (history.pdfCore) {
				int max = Math.max(0, baseline);
				while (((ArrayDeque) history.undoStack).size() > max && history.undo()) {
					changed = true;
				}
				history.clearRedo();
			}
		}
		// Form changes reload whole pages; annotation changes reload only the annotations.
		if (changed) {
			PdfViewBase view = docView;
			if (view != null) {
				if (formSession) {
					view.reloadPages();
				} else {
					view.reloadAnnotations();
				}
			}
		}
		// Pages a Combine appended in this session are taken off the end again, and the view
		// shows the page it showed, or the last one left.
		AnnotationEditor editor = (AnnotationEditor) doc;
		boolean shrunk = false;
		// Pages come off the end one at a time, stopping if a delete fails. With a baseline of 10
		// and 14 pages, the zero-based pages 13, 12, 11 and 10 are removed.
		while (editor.pageCount() > baselinePageCount && editor.pdfCore.deletePage(editor.pageCount() - 1)) {
			shrunk = true;
		}
		if (shrunk) {
			pageEditHistory.commitPageReference(getCurrentPageIndex());
		}
		// A form session clears the recovery marker only if none existed when it began, so a
		// marker from earlier unsaved work survives.
		if (formSession && !markedAtSessionStart) {
			clearRecovery();
		}
		clearModes();
		refreshChrome();
		runPendingAction();
	}

	/**
	 * The field is cleared before dismissing, so a dialog that is not showing is simply forgotten.
	 */
	public final void dismissProgressDialog() {
		Dialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns the page the source viewer shows while it is visible, else the page view's displayed
	 * index, else -1 when neither exists.
	 */
	public final int getCurrentPageIndex() {
		if (sourceViewerShown) {
			DocumentView viewer = sourceViewer;
			if (viewer != null) {
				return viewer.currentSourcePage();
			}
		}
		PdfViewBase view = docView;
		if (view != null) {
			return view.getDisplayedViewIndex();
		}
		return -1;
	}

	/**
	 * Loads the outline once per activity and caches it in outlineItems; later calls return at
	 * once, even if the document has changed. Each title gets four spaces per depth level, so an
	 * entry at depth 2 starts with eight. The truncation flag is copied from the editor.
	 */
	public final void loadOutline() {
		if (outlineItems == null) {
			AnnotationSession doc = document;
			if (doc != null) {
				AnnotationEditor editor = (AnnotationEditor) doc;
				PdfItemList outline = editor.pdfCore.getOutline();
				int size = outline.items.size();
				ArrayList list = new ArrayList<>(size);
				StringBuilder builder = new StringBuilder();
				for (PdfOutlineItem entry : (List<PdfOutlineItem>) outline.items) {
					builder.setLength(0);
					for (int i = 0; i < entry.depth; i++) {
						builder.append("    ");
					}
					String title = builder + entry.title;
					int page = entry.page;
					OutlineItem item = new OutlineItem();
					item.title = title;
					item.page = page;
					list.add(item);
				}
				editor.outlineTruncated = outline.truncated;
				outlineItems = list;
				outlineTruncated = ((AnnotationEditor) document).outlineTruncated;
			}
		}
	}

	/** 1 = chat, 2 = summary, 3 = translate. */
	public final void runAiAction(int action) {
		// Any other action code does nothing, and translate also needs an open document.
		if (action != 1) {
			if (action != 2) {
				if (action == 3) {
					DocumentActionCallback callback = new DocumentActionCallback(this, 5);
					if (document != null) {
						// Translate first drains pending edits, then runs DocumentLoadRunnable
						// with the translate strings, the "translate-" prefix and callback code 5.
						// Chat and summary instead go through prepareDocumentForAi with callback
						// codes 3 and 4.
						flushThenRun(new DocumentLoadRunnable(this, R.string.chrome_translate_snapshot_title,
								R.string.chrome_translate_snapshot_message, "translate-", true, callback,
								R.string.chrome_translate_snapshot_failed), null);
						return;
					}
				}
				return;
			}
			prepareDocumentForAi(R.string.chrome_summary_preparing_title, R.string.chrome_summary_preparing_message,
					R.string.chrome_summary_preparing_page, R.string.chrome_summary_prepare_failed,
					new DocumentActionCallback(this, 4));
			return;
		}
		prepareDocumentForAi(R.string.chrome_chat_preparing_title, R.string.chrome_chat_preparing_message,
				R.string.chrome_chat_preparing_page, R.string.chrome_chat_prepare_failed,
				new DocumentActionCallback(this, 3));
	}

	/**
	 * Releases the save gate only when token is the one now active, so a stale or zero token
	 * leaves a newer save's hold in place. A Back press held during the save is then replayed.
	 */
	public final void finishSaveTask(long token) {
		SaveGate gate = saveGate;
		synchronized (gate) {
			if (token > 0L && token == gate.activeToken) {
				gate.activeToken = 0L;
			}
		}
		resumeDeferredBack();
	}

	/**
	 * Ends a page export: releases the render handle, closes the progress dialog, frees the save
	 * token and clears the cancel flag for the next export.
	 */
	public final void finishExport(long token) {
		NativeDocumentHandle handle = renderHandle;
		renderHandle = null;
		if (handle != null) {
			handle.release();
		}
		dismissProgressDialog();
		finishSaveTask(token);
		exportCancelled = false;
	}

	/** Back goes to the innermost open sheet, mode or page history before leaving the activity. */
	public final void handleBackNavigation() {
		// While a flush or save is in flight, Back is only remembered; resumeDeferredBack replays
		// it afterwards.
		if (flushPending || saveGate.isBusy()) {
			backDeferred = true;
			return;
		}
		backDeferred = false;
		SheetOverlay overlay;
		// The sheet registered for this activity is held weakly, and an entry whose sheet has been
		// collected is removed.
		synchronized (SheetOverlay.instanceLock) {
			WeakHashMap owners = SheetOverlay.sheetsByActivity;
			Reference reference = (WeakReference) owners.get(this);
			if (reference != null) {
				overlay = (SheetOverlay) reference.get();
			} else {
				overlay = null;
			}
			if (overlay == null) {
				owners.remove(this);
			}
		}
		// A sheet that does not consume Back is dismissed, and handling goes on to the next layer.
		if (overlay != null) {
			if (overlay.handleBack()) {
				return;
			}
			if (!overlay.dismissed) {
				overlay.dismiss(1);
			}
		}
		// The source viewer is closed before any chrome handling.
		if (sourceViewerShown) {
			showSourceViewer(false);
			return;
		}
		ChromeLayoutManager host = chromeHost;
		if (host != null) {
			PdfController controller = host.host;
			ViewerActionHandler actions = controller.actionHandler;
			TaskHandler modes = controller.modes;
			ReaderAction viewMode = ReaderAction.VIEW;
			DialogSlots slots = controller.dialogs;
			SheetOverlay primary = (SheetOverlay) slots.primaryOverlay;
			boolean sheetHandled;
			// The chrome's dialog slots are asked in order: primary overlay, then secondary
			// overlay, then, when no overlay is pending, the secondary sheet and the active sheet.
			// A pending overlay, or a pending sheet when none of the others exists, counts as
			// handled.
			if (primary != null) {
				sheetHandled = primary.handleBack();
			} else {
				SheetOverlay secondary = (SheetOverlay) slots.secondaryOverlay;
				if (secondary != null) {
					sheetHandled = secondary.handleBack();
				} else if ((SheetOverlay) slots.pendingOverlay == null) {
					ChromeSheet sheet = (ChromeSheet) slots.secondarySheet;
					if (sheet != null) {
						sheetHandled = sheet.handleBack();
					} else {
						ChromeSheet active = (ChromeSheet) slots.activeSheet;
						if (active != null) {
							sheetHandled = active.handleBack();
						} else {
							sheetHandled = (ChromeSheet) slots.pendingSheet != null;
						}
					}
				} else {
					sheetHandled = true;
				}
			}
			// consumed becomes false only when nothing in the chrome took the press and the mode
			// is none of EDIT, annotate, comment, FORMS, PAGES or MORE, with nothing left to save.
			boolean consumed = true;
			if (!sheetHandled) {
				// Search state 3 closes search, through its sheet when it has one.
				if (controller.searchState == 3) {
					SearchOverlay search = controller.search;
					if (search != null) {
						ChromeSheet sheet = search.sheet;
						if (sheet != null) {
							sheet.hide(1);
						} else {
							PdfController owner = search.controller;
							if (owner != null) {
								owner.closeSearch(2);
							}
						}
					} else {
						controller.closeSearch(2);
					}
				} else {
					boolean dismissed;
					ChromeSheet colorSheet;
					// Next in line come the colour sheet, the comment sheet, other transient
					// chrome, the chrome overlay, open menus, the toolbar, and then the current
					// mode's panel.
					if (!controller.colorSheetShown || (colorSheet = controller.colorSheet) == null) {
						if (controller.commentShown) {
							ChromeSheet commentSheet = controller.commentSheet;
							if (commentSheet != null) {
								commentSheet.dismiss(1);
								dismissed = true;
							} else {
								dismissed = controller.dismissTransient();
							}
						} else {
							dismissed = controller.dismissTransient();
						}
					} else {
						colorSheet.dismiss(1);
						dismissed = true;
					}
					if (!dismissed) {
						SheetOverlay chromeOverlay = controller.overlay;
						if (chromeOverlay != null) {
							chromeOverlay.hide(1);
						} else if (controller.menuOpen) {
							controller.closeMenus();
						} else if (!controller.toolbar.handleBack()) {
							PanelRegistry panels = controller.panelRegistry;
							ReaderAction current = (ReaderAction) modes.primary;
							ChromePanel panel = (ChromePanel) ((EnumMap) panels.panels).get(current);
							if (panel == null || !panel.handleBack()) {
								// In EDIT mode, Back first clears a selection, then switches any
								// other tool back to EditText, and only from EditText acts as the
								// top bar's back button.
								if ((ReaderAction) modes.primary == ReaderAction.EDIT) {
									EditorController editor = actions.activity.currentDirectEditor();
									boolean selectionCleared = false;
									if (editor != null) {
										ContentNode node = editor.session;
										if (((EditState) node.state).hasSelection) {
											node.clearSelection();
											selectionCleared = true;
										}
									}
									if (!selectionCleared) {
										if (editor != null) {
											EditMode tool = ((EditState) editor.session.state).mode;
											EditMode editText = EditMode.EditText;
											if (tool != editText) {
												PdfViewBase view = actions.activity.docView;
												if (view != null) {
													view.setDirectEditorTool(editText);
												}
											} else {
												controller.topBar.backButton.performClick();
											}
										} else {
											controller.topBar.backButton.performClick();
										}
									}
								} else if ((modes.primary == viewMode || modes.primary == null) && controller.saveState < 2) {
									consumed = false;
								} else {
									// A mode is left as the mode bar's back leaves it: changes still to
									// be saved (saveState 2 or 3, in VIEW too, as after a combine) are
									// offered to save first.
									controller.topBar.backButton.performClick();
								}
							}
						}
					}
				}
			}
			if (consumed) {
				return;
			}
		}
		// Outside the chrome, direct editing takes Back the same way: first the selection, then
		// the tool, then leaving the mode.
		if (directEditMode) {
			PdfViewBase view = docView;
			if (view != null) {
				EditorController editor = view.getDirectEditor();
				if (editor != null) {
					ContentNode node = editor.session;
					if (((EditState) node.state).hasSelection) {
						node.clearSelection();
						return;
					}
				}
				if (editor != null) {
					EditMode tool = ((EditState) editor.session.state).mode;
					EditMode editText = EditMode.EditText;
					if (tool != editText) {
						PdfViewBase current = docView;
						if (current != null) {
							current.setDirectEditorTool(editText);
						}
						return;
					}
				}
				setDirectEditing(false);
				return;
			}
		}
		// Next is the page view's jump history, which shows again the last page left.
		PdfViewBase view = docView;
		if (view != null) {
			Stack history = view.pageHistory;
			if (!history.empty()) {
				view.setDisplayedViewIndex((Integer) history.pop());
				return;
			}
		}
		// Finally handleCustomBack may claim the press. Otherwise the activity closes, and when it
		// was opened with the return-to-library extra, the app's launch activity is started.
		if (!handleCustomBack()) {
			super.onBackPressed();
			if (returnToLibrary) {
				startActivity(getPackageManager().getLaunchIntentForPackage(getComponentName().getPackageName()));
			}
		}
	}

	/**
	 * Hook for subclasses to take the final Back press before the activity finishes; returning
	 * true keeps it open. Here it never claims the press.
	 */
	public boolean handleCustomBack() {
		return false;
	}

	/**
	 * True when the annotation undo depth has grown past the session baseline, or when a non-form
	 * session holds the unsaved flag.
	 */
	public final boolean needsSaveCheck() {
		AnnotationSession doc = document;
		return doc != null && (((AnnotationEditor) doc).undoDepth() > baselineAnnotationHistory
				|| editSessionActive && !formSession && unsavedFlag.value);
	}

	/**
	 * Reflowed viewing needs a registered surface factory, an open document and its URI.
	 */
	public final boolean canRenderSource() {
		return ReflowUtils.surfaceFactory != null && document != null && docUri != null;
	}

	/** Leaves every exclusive mode except the one named by {@code mode}. */
	public final void exitOtherModes(String mode) {
		if (!"annotate".equals(mode) && annotateMode) {
			setAnnotateMode(false);
		}
		"edit".equals(mode);
		if (!"content".equals(mode) && directEditMode) {
			setDirectEditing(false);
		}
		if (!"pages".equals(mode) && pageEditMode) {
			setPageEditMode(false);
		}
		if (!"fillForm".equals(mode) && fillFormMode) {
			setFillFormMode(false);
		}
		if (!"prepareForm".equals(mode) && prepareFormMode) {
			setPrepareFormMode(false);
		}
	}

	/**
	 * Marks the document as holding edits to recover. The reason also sets the matching page,
	 * content or form flag, and |= keeps earlier flags set. With a non-empty key from docKey or
	 * the URI, the document, reason and current time are stored under a prefix derived from that
	 * key in the app-wide "pdf_editor_recovery" preferences, where setupViews looks for the marker
	 * on the next open.
	 */
	public final void markRecovery(String reason) {
		recoveryMarked = true;
		pageChanged |= "page".equals(reason);
		contentChanged |= "content".equals(reason);
		formChanged |= "form".equals(reason);
		Uri source = docUri;
		String key = TaggedHolder.firstNonEmpty(docKey, source != null ? source.toString() : null);
		if (key != null) {
			Context context = ((PageNavigator) recoveryStore.value).activity;
			if (key.length() != 0) {
				String prefix = Logger2.markerKey(key);
				context.getApplicationContext().getSharedPreferences("pdf_editor_recovery", Context.MODE_PRIVATE).edit()
						.putString(prefix + ".doc", key).putString(prefix + ".reason", reason)
						.putLong(StringUtils.append(prefix, ".time"), System.currentTimeMillis()).apply();
			}
		}
		ChromeLayoutManager host = chromeHost;
		if (host != null) {
			host.refreshInsets();
		}
	}

	/**
	 * Opens the URI as a document and returns it, also storing it in document; on failure it
	 * returns null with openError set.
	 */
	public final AnnotationSession openDocument(Uri uri, long size, String mimeType) throws IOException {
		ContentResolver contentResolver = getContentResolver();
		Log.i("EzPdf", "Opening document " + uri);
		// When neither the type, the URI (".pdf" at the end or before a query) nor the display
		// name says PDF, a small enough file is read whole into memory. Anything that does say PDF
		// goes straight to the stream path.
		if (mimeType == null || !mimeType.toLowerCase(Locale.ROOT).contains("pdf")) {
			String lowerUri = uri.toString().toLowerCase(Locale.ROOT);
			if (!lowerUri.endsWith(".pdf") && !lowerUri.contains(".pdf?")) {
				String title = docTitle;
				if (title == null || !title.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
					InputStream stream = contentResolver.openInputStream(uri);
					int read = -1;
					byte[] buffer;
					try {
						// With no known size, a single read takes up to 8 MiB and one more read
						// probes for end of stream. The buffer is kept only when that probe finds
						// the end, so a longer file falls back to the stream.
						if (size < 0L) {
							buffer = new byte[8388608];
							read = stream.read(buffer);
							boolean atEnd = stream.read() == -1;
							// Without a known size the buffer is used only when it holds the whole stream.
							if (read < 0 || !atEnd) {
								buffer = null;
							}
						} else if (size <= 8388608L) {
							buffer = new byte[(int) size];
							read = stream.read(buffer);
							if (read < 0 || read < size) {
								buffer = null;
							}
						} else {
							buffer = null;
						}
						// A partly filled buffer is trimmed to the bytes read, so the engine sees
						// no trailing zeros.
						if (buffer != null && buffer.length != read) {
							byte[] exact = new byte[read];
							System.arraycopy(buffer, 0, exact, 0, read);
							buffer = exact;
						}
					} catch (OutOfMemoryError error) {
						buffer = null;
					} catch (Throwable error) {
						stream.close();
						throw error;
					}
					stream.close();
					if (buffer != null) {
						Log.i("EzPdf", "  Opening document from memory buffer of size " + buffer.length);
						try {
							AnnotationEditor editor;
							PdfCore core;
							// An empty buffer, or one the engine cannot parse, yields no document
							// and the engine error message.
							if (buffer.length != 0 && (core = PdfCore.openBytes(buffer)) != null) {
								editor = new AnnotationEditor(core);
							} else {
								editor = null;
							}
							document = editor;
							if (editor == null) {
								openError = getString(R.string.chrome_doc_open_failed_engine);
							}
							configureRenderCache();
						} catch (Exception error) {
							Log.e("EzPdf", "Error opening document buffer: " + error);
							openError = describeOpenError(error);
							document = null;
						}
						return document;
					}
					Log.i("EzPdf", "  Opening document from stream");
					return openDocumentStream(new ContentSeekableStream(contentResolver, uri, size));
				}
			}
		}
		Log.i("EzPdf", "  Opening PDF from stream");
		return openDocumentStream(new ContentSeekableStream(contentResolver, uri, size));
	}

	/**
	 * Opens a document from a content stream. Seeking to offset 0 with mode 2 gives the length,
	 * and seeking to 0 with mode 0 goes back to the start. A stream that cannot seek leaves the
	 * core unset, which ends as the engine error. Any exception becomes openError, with document
	 * set to null.
	 */
	public final AnnotationSession openDocumentStream(ContentSeekableStream stream) {
		try {
			PdfCore core = null;
			boolean seekable;
			long length = 0L;
			try {
				length = stream.seek(0L, 2);
				stream.seek(0L, 0);
				seekable = true;
			} catch (IOException error) {
				seekable = false;
			}
			if (seekable) {
				core = PdfCore.openStream(stream, length);
			}
			AnnotationEditor editor;
			if (core == null) {
				editor = null;
			} else {
				editor = new AnnotationEditor(core);
			}
			document = editor;
			if (editor == null) {
				openError = getString(R.string.chrome_doc_open_failed_engine);
			}
			configureRenderCache();
		} catch (Exception error) {
			Log.e("EzPdf", "Error opening document stream: " + error);
			openError = describeOpenError(error);
			document = null;
		}
		return document;
	}

	/**
	 * Runs {@code action} once every edit already handed to the direct editor has been committed.
	 * Only one flush may be pending; a second request runs {@code denial} instead.
	 */
	public final boolean flushThenRun(Runnable action, Runnable denial) {
		if (flushPending) {
			if (denial != null) {
				denial.run();
			}
			return false;
		}
		// With no page view there is no editor to wait for, so the action runs at once.
		if (docView == null) {
			action.run();
			return true;
		}
		// From here the flush is pending. It gets a new token, and a FlushTimeout with result 2 is
		// posted for 20 seconds later; that is the drain-timed-out case onFlushFinished still
		// saves on.
		flushPending = true;
		long token = flushToken + 1L;
		flushToken = token;
		new Handler(getMainLooper()).postDelayed(new FlushTimeout(this, token, action, denial, 2), 20000L);
		PdfViewBase view = docView;
		FlushCallback callback = new FlushCallback(this, token, action, denial);
		EditorController editor = view.directEditor;
		// Without a direct editor, the callback is posted to the UI thread at once.
		if (editor == null) {
			runOnUiThread(new com.google.android.material.datepicker.g_2(callback, 1, 3));
			return true;
		}
		ContentNode node = editor.session;
		((TextEditQueue) node.queue).reset();
		node.flushEdits();
		TextEditQueue queue = (TextEditQueue) node.queue;
		CallbackWrapper wrapper = new CallbackWrapper(callback);
		FinishOnce finish = new FinishOnce(queue, wrapper);
		// The FinishOnce's notify task is also posted for 8 seconds later; if that post fails, the
		// flush finishes with 3, the failure code.
		if (!queue.view.postDelayed(finish.notifyTask, 8000L)) {
			finish.finish(3);
			return true;
		}
		boolean accepted = false;
		// Under the queue lock, the FinishOnce is recorded as pending unless the queue is already
		// closed or it has already finished. onDestroy finishes every recorded one with 3 when it
		// closes the queue.
		synchronized (queue.lock) {
			if (!queue.closed && !finish.done.get()) {
				queue.pendingTasks.add(finish);
				accepted = true;
			}
		}
		if (!accepted) {
			finish.finish(3);
			return true;
		}
		// A refused submission also finishes with 3. The method returns true whenever the flush
		// started, whatever its outcome.
		if (!queue.submitFinish(finish)) {
			finish.finish(3);
		}
		return true;
	}

	/**
	 * Starts the background task that prepares the document's text for chat or summary, under a
	 * progress dialog. Only an AnnotationEditor document qualifies, and a request while a task
	 * runs is ignored without notice. If the task cannot start, the field is cleared, the dialog
	 * closed and failedRes shown with the error text.
	 */
	public final void prepareDocumentForAi(int titleRes, int messageRes, int pageRes, int failedRes,
			DocumentActionCallback callback) {
		AnnotationSession doc = document;
		if (doc instanceof AnnotationEditor && prepareTask == null) {
			PdfCore core = ((AnnotationEditor) doc).pdfCore;
			// No cancel action is passed, so showProgressDialog hides the cancel button and makes
			// the dialog not cancelable.
			showProgressDialog(titleRes, messageRes, true, null);
			PdfTextTask task = prepareTask = new PdfTextTask(this, core, pageRes, doc, callback, titleRes,
					failedRes);
			try {
				task.execute();
			} catch (RuntimeException error) {
				prepareTask = null;
				dismissProgressDialog();
				Toast.makeText(this, getString(failedRes, errorText(error)), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Called after a document reload with the revision, unsaved state and generation captured
	 * earlier. Nothing happens unless doc is still the open document and its revision has moved
	 * on; in that case pages are reset and the selection dropped. Baselines are retaken, and the
	 * unsaved flag set to modified, only when the generation still matches, so a session begun or
	 * ended in between keeps its own baselines.
	 */
	public final void applyReloadState(AnnotationSession doc, long version, boolean modified, long generation) {
		if (document == doc && doc != null) {
			AnnotationEditor editor = (AnnotationEditor) doc;
			long current = editor.revision;
			if (version != current) {
				PdfViewBase view = docView;
				if (view != null) {
					view.resetPages();
					docView.setSelectedAnnotation(null);
					docView.reloadPages();
				}
				if (generation == editGeneration) {
					baselineAnnotationHistory = editor.undoDepth();
					baselineFormHistory = editor.historySize();
					baselineFormVersion = editor.latestHistoryRevision();
					baselinePageCount = editor.pageCount();
					unsavedFlag.value = modified;
				}
			}
		}
	}

	/**
	 * Stores the action and tries to run it now. runPendingAiAction runs it only once the activity
	 * is resumed with state not saved, so DocumentActionRunnable code-4 tasks are also posted at
	 * once and after 250 and 750 ms. runPendingAiAction zeroes the field when it runs the action,
	 * so the stored value runs at most once.
	 */
	public final void scheduleRewardedAiAction(int action) {
		rewardedAiAction = action;
		runPendingAiAction();
		DocumentActionRunnable retry = new DocumentActionRunnable(this, 4);
		Handler mainHandler = handler;
		mainHandler.post(retry);
		mainHandler.postDelayed(new DocumentActionRunnable(this, 4), 250L);
		mainHandler.postDelayed(new DocumentActionRunnable(this, 4), 750L);
	}

	/**
	 * Reads the whole stream into memory with no size limit. A null stream from the resolver
	 * becomes FileNotFoundException, and the input is closed on both paths.
	 */
	public final byte[] readBytes(Uri uri) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream input = null;
		byte[] bytes;
		try {
			input = getContentResolver().openInputStream(uri);
			if (input == null) {
				throw new FileNotFoundException("Cannot open " + uri);
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) >= 0) {
				output.write(buffer, 0, read);
			}
			bytes = output.toByteArray();
		} catch (Throwable error) {
			if (input != null) {
				input.close();
			}
			throw error;
		}
		input.close();
		return bytes;
	}

	/**
	 * Returns the error's trimmed message, else its simple class name, else a generic unknown
	 * text; an IOException whose message is only spaces gives "IOException". Anonymous classes
	 * have an empty simple name, which is why the last fallback exists.
	 */
	public final String errorText(Throwable error) {
		if (error == null) {
			return getString(R.string.chrome_reason_unknown);
		}
		String message = error.getMessage();
		if (message != null) {
			String trimmed = message.trim();
			if (trimmed.length() > 0) {
				return trimmed;
			}
		}
		String simpleName = error.getClass().getSimpleName();
		if (simpleName.length() > 0) {
			return simpleName;
		}
		return getString(R.string.chrome_reason_unknown);
	}

	/**
	 * The chrome is refreshed only once the document reports ready.
	 */
	public final void refreshChrome() {
		AnnotationSession doc = document;
		if (doc != null && ((AnnotationEditor) doc).isReady()) {
			ChromeLayoutManager host = chromeHost;
			if (host != null) {
				host.refreshInsets();
			}
		}
	}

	/**
	 * Stores the displayed page under "page" plus docKey, and setupViews reads it back on the next
	 * open. Callers check first that docKey and the page view exist.
	 */
	public final void savePagePosition() {
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("page" + docKey, docView.getDisplayedViewIndex());
		editor.apply();
	}

	/**
	 * Replays a held Back press on the UI thread unless the activity is going away; the flag is
	 * cleared either way.
	 */
	public final void resumeDeferredBack() {
		if (backDeferred) {
			backDeferred = false;
			if (!destroyed && !isFinishing() && !isDestroyed()) {
				runOnUiThread(new DocumentEventRunnable(this, 5));
			}
		}
	}

	/**
	 * Stores what to run after the save and starts it. A flush already pending fails the request
	 * at once. Outside direct editing and annotate, pending editor edits are flushed and the save
	 * prompt is shown. In those two modes the editor queue is drained first, and
	 * DocumentEventRunnable code 3 continues.
	 */
	public final void runAfterSave(Runnable success, Runnable failure) {
		if (flushPending) {
			failure.run();
			return;
		}
		this.afterSaveAction = success;
		this.afterSaveFailure = failure;
		if (!directEditMode && !annotateMode) {
			PdfViewBase view = docView;
			if (view != null) {
				EditorController editor = view.directEditor;
				if (editor != null) {
					editor.session.flushEdits();
				}
			}
			promptSaveBeforeClose();
			return;
		}
		flushThenRun(new DocumentEventRunnable(this, 3), null);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// A volume-up press zooms only when the global setting "ezpdf_debug_zoom" is 1.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& docView != null
				&& Settings.Global.getInt(getContentResolver(), "ezpdf_debug_zoom", 0) == 1) {
			// Debug-only zoom toggle around the centre of the current page.
			ReaderGestureHandler view = docView;
			float scale = view.scale;
			float target;
			if (scale > 1.5F) {
				target = 1.0F;
			} else {
				target = 2.5F;
			}
			// The offset moves so the point under the view's centre stays put, shifting by dx
			// times (1 - ratio). Going from scale 1 to 2.5 with the centre 300 px right of the
			// page's left edge, offsetX drops by 450.
			float ratio = target / (scale == 0.0F ? 1.0F : scale);
			View page = (View) view.pageViews.get(view.currentIndex);
			if (page != null) {
				float dx = view.getWidth() * 0.5F - (page.getLeft() + view.offsetX);
				float dy = view.getHeight() * 0.5F - (page.getTop() + view.offsetY);
				int offsetX = view.offsetX;
				view.offsetX = Math.round(dx - dx * ratio) + offsetX;
				int offsetY = view.offsetY;
				view.offsetY = Math.round(dy - ratio * dy) + offsetY;
			}
			view.scale = target;
			view.requestLayout();
			if (page != null) {
				view.post(new PageLayoutTask(view, page, 0));
				return true;
			}
		} else if (!flushPending && !saveGate.isBusy()) {
			if (directEditMode) {
				PdfViewBase view = docView;
				if (view != null) {
					EditorController editor = view.directEditor;
					if (editor != null && editor.handleKeyEvent(event, "activityForward")) {
						return true;
					}
				}
			}
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are swallowed while a flush or save is in flight, so no edit can begin during
		// it.
		if (!flushPending && !saveGate.isBusy()) {
			return super.dispatchTouchEvent(event);
		}
		return true;
	}

	/**
	 * Premium users run the action at once. Others see the premium prompt for the matching
	 * feature, with callback codes 1 and 2 for its two outcomes. Unknown action codes do nothing.
	 */
	public final void requestAiAction(int action) {
		if (AiPremiumAccessRegistry.isPremium(this)) {
			runAiAction(action);
			return;
		}
		AiPremiumFeature feature;
		if (action != 1) {
			if (action != 2) {
				if (action != 3) {
					feature = null;
				} else {
					feature = AiPremiumFeature.TRANSLATE;
				}
			} else {
				feature = AiPremiumFeature.SUMMARY;
			}
		} else {
			feature = AiPremiumFeature.CHAT_DOCUMENT;
		}
		if (feature == null) {
			return;
		}
		AiPremiumPrompt.show(this, feature, new PremiumActionCallback(this, action, 1),
				new PremiumActionCallback(this, action, 2));
	}

	/**
	 * Runs the stored after-save action once. Both stored actions are cleared first, so the action
	 * can store new ones without them being wiped.
	 */
	public final void runPendingAction() {
		Runnable action = this.afterSaveAction;
		this.afterSaveAction = null;
		afterSaveFailure = null;
		pendingCloseSave = false;
		if (action != null) {
			action.run();
		}
	}

	/**
	 * Runs a stored rewarded action only when the activity is resumed, not finishing and its
	 * fragment state not saved, so any UI it shows can be committed. The field is zeroed before
	 * running, so a repeated call does nothing.
	 */
	public final void runPendingAiAction() {
		if (rewardedAiAction != 0 && !isFinishing() && !isDestroyed()
				&& getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
				&& !getSupportFragmentManager().isStateSaved()) {
			int action = rewardedAiAction;
			rewardedAiAction = 0;
			runAiAction(action);
		}
	}

	/**
	 * Makes a file-name stem from the display title. A ".pdf" ending, in any case, is trimmed by
	 * TextUtil.trimEnd, then every run of characters other than letters, digits, dots, underscores
	 * and hyphens becomes one hyphen, so "Q1 notes" gives "Q1-notes". A null title or an empty
	 * result falls back to "document".
	 */
	public final String exportBaseName() {
		String title = docTitle;
		if (title == null) {
			title = "document";
		}
		String name = (title.toLowerCase(Locale.ROOT).endsWith(".pdf") ? TextUtil.trimEnd(4, 0, title) : title)
				.replaceAll("[^\\p{L}\\p{N}._-]+", "-");
		if (name.isEmpty()) {
			return "document";
		}
		return name;
	}

	/**
	 * Starts a save once the document is ready and pending edits have drained. Returns false when
	 * the document is not ready or a flush is already pending.
	 */
	public final boolean startSaveFlow() {
		if (!ensureEditable()) {
			return false;
		}
		return flushThenRun(new DocumentEventRunnable(this, 6), null);
	}

	/**
	 * Turns annotate mode on or off when the document is ready and the view exists; turning it on
	 * while it is already on does nothing. On leaves the other modes and begins a non-form
	 * session. Off ends the session only if it is not a form session, so a form session begun
	 * elsewhere survives. The tool returns to View either way.
	 */
	public final void setAnnotateMode(boolean enable) {
		AnnotationSession doc = document;
		if (doc != null && docView != null && ((AnnotationEditor) doc).isReady() && (!enable || !annotateMode)) {
			if (enable) {
				exitOtherModes("annotate");
			}
			annotateMode = enable;
			if (enable) {
				beginEditSession(false);
			} else if (editSessionActive && !formSession) {
				endEditSession();
			}
			docView.setAnnotateMode(enable);
			setToolMode(AnnotationTool.View);
			refreshChrome();
		}
	}

	public final void startFormTool(FormToolKind kind) {
		FormToolKind fill = FormToolKind.FILL;
		if (kind == null) {
			kind = fill;
		}
		// switchingFormMode stops the other form mode, left by exitOtherModes, from ending the
		// form session, so moving between filling and preparing keeps one session and its
		// baselines. The finally block clears it even on an early return.
		switchingFormMode = true;
		AnnotationTool tool = AnnotationTool.View;
		try {
			if (kind == fill) {
				setFillFormMode(true);
				// If the mode could not be entered, as when the document is not ready, formTool is
				// left unchanged.
				if (!fillFormMode) {
					return;
				}
				setToolMode(tool);
			} else {
				setPrepareFormMode(true);
				if (!prepareFormMode) {
					return;
				}
				// Ordinals 1 to 5 pick the text, checkbox, radio, dropdown and signature tools;
				// any other ordinal keeps View.
				int ordinal = kind.ordinal();
				if (ordinal != 1) {
					if (ordinal != 2) {
						if (ordinal != 3) {
							if (ordinal != 4) {
								if (ordinal == 5) {
									tool = AnnotationTool.FormSignature;
								}
							} else {
								tool = AnnotationTool.FormDropdown;
							}
						} else {
							tool = AnnotationTool.FormRadio;
						}
					} else {
						tool = AnnotationTool.FormCheckbox;
					}
				} else {
					tool = AnnotationTool.FormText;
				}
				setToolMode(tool);
			}
			formTool = kind;
		} finally {
			switchingFormMode = false;
		}
		ChromeLayoutManager host = chromeHost;
		if (host != null) {
			host.refreshInsets();
		}
	}

	/**
	 * Whether the current state holds edits not yet saved. Direct editing relies only on the
	 * recovery marker, and outside a session the answer is false. Page mode adds pending page
	 * steps to the unsaved flag. Form sessions compare history size and latest revision with their
	 * baselines, and other sessions compare annotation undo depth.
	 */
	public final boolean hasUnsavedEdits() {
		AnnotationSession doc = document;
		if (doc != null) {
			if (directEditMode) {
				return recoveryMarked;
			}
			if (editSessionActive) {
				ResetFlag flag = this.unsavedFlag;
				if (pageEditMode) {
					boolean empty = ((ArrayDeque) ((HistoryStack) pageEditHistory.secondary).primary).isEmpty();
					return flag.value || !empty;
				}
				boolean changed = formSession
						? ((AnnotationEditor) doc).historySize() != baselineFormHistory
								|| ((AnnotationEditor) document).latestHistoryRevision() != baselineFormVersion
						: ((AnnotationEditor) doc).undoDepth() > baselineAnnotationHistory;
				return flag.value || changed;
			}
		}
		return false;
	}

	/**
	 * Forwards page moves to the chrome's page indicator when the chrome exists.
	 */
	public final void logPageChange(int previous, int page, int pageCount) {
		ChromeLayoutManager host = chromeHost;
		if (host != null) {
			host.pageIndicator.update(previous, page, pageCount);
		}
	}

	/**
	 * Passes the page cache level to the engine unless the document is closed; runtime errors from
	 * the engine are ignored.
	 */
	public final void applyMemoryLevel(int level) {
		AnnotationSession doc = document;
		if (doc != null) {
			try {
				AnnotationEditor editor = (AnnotationEditor) doc;
				if (!editor.closed) {
					editor.pdfCore.setPageCacheCapacity(level);
				}
			} catch (RuntimeException error) {
			}
		}
	}

	/**
	 * Applies dark reading to the document and the view and stores the choice; setupViews reads it
	 * back unless the host passed a night mode.
	 */
	public final void setDarkReading(boolean enable) {
		darkReading = enable;
		AnnotationSession doc = document;
		if (doc != null) {
			((AnnotationEditor) doc).darkMode = enable;
		}
		PdfViewBase view = docView;
		if (view != null) {
			view.setDarkReadingMode(enable);
		}
		getPreferences(Context.MODE_PRIVATE).edit().putBoolean("darkReading", enable).apply();
	}

	/**
	 * Hands a new tile budget to the engine only when it differs from the last one applied. A
	 * closed editor still records the value as applied. A runtime error keeps the old value, so
	 * the next call tries again.
	 */
	public final void setRenderCacheBytes(long bytes) {
		AnnotationSession doc = document;
		if (doc != null && bytes != appliedCacheBytes) {
			try {
				AnnotationEditor editor = (AnnotationEditor) doc;
				if (!editor.closed) {
					editor.pdfCore.setTileBudgetBytes(bytes);
				}
				appliedCacheBytes = bytes;
			} catch (RuntimeException error) {
			}
		}
	}

	/**
	 * Enters or leaves direct content editing; it needs only the page view, not an open document.
	 */
	public final void setDirectEditing(boolean enable) {
		if (docView == null) {
			return;
		}
		if (enable) {
			exitOtherModes("content");
		}
		// Editing is unavailable when the document is not an AnnotationEditor, when there is no
		// editor, or when it has no engine. The mode flag is set regardless, and a toast explains
		// once per activity.
		boolean unavailable = enable && !(document instanceof AnnotationEditor);
		directEditMode = enable;
		docView.setDirectEditorMode(enable);
		if (enable) {
			PdfViewBase view = docView;
			if (view != null) {
				view.setDirectEditorTool(EditMode.EditText);
			}
			if (!unavailable) {
				EditorController editor = docView.directEditor;
				if (editor != null) {
					ContentNode node = editor.session;
					try {
						// Content editing starts here: the session holds the page's editor engine.
						((EngineRef) node.engineRef).engine = ((shared.TaggedHolder) node.holder).getDocumentEditor();
						if (((EngineRef) node.engineRef).engine() == null) {
							unavailable = true;
						} else {
							// Editing is on, on the page shown: its blocks are loaded for taps.
							((EditState) node.state).canUndo = true;
							node.loadPage(((shared.TaggedHolder) node.holder).getCurrentPageIndex());
						}
					} catch (Throwable error) {
						Logger2.log("hasEngine threw: " + error.getClass().getSimpleName() + ": " + error.getMessage());
						unavailable = true;
					}
				} else {
					unavailable = true;
				}
			}
		} else if (docView.directEditor != null) {
			// Editing is off: an open text edit ends and the selection goes, the editor's state is
			// reset (TaskRunnable 25), and the session no longer takes taps and keys as edits.
			docView.directEditor.session.cancelEdit();
			docView.post(new app.tasks2.TaskRunnable(25, docView.directEditor, docView));
			((EditState) docView.directEditor.session.state).canUndo = false;
		}
		if (unavailable && !editUnavailableShown) {
			editUnavailableShown = true;
			Toast.makeText(this, R.string.chrome_edit_pdf_unavailable, Toast.LENGTH_LONG).show();
		}
		refreshChrome();
	}

	/** Returns a new non-zero save token, or 0 while another write is in flight. */
	public final long acquireSaveToken() {
		SaveGate gate = this.saveGate;
		synchronized (gate) {
			if (gate.activeToken == 0L) {
				// lastToken wraps from the largest long back to 1, so 0 stays reserved for an idle
				// gate; after token 5, the next save gets 6.
				if ((gate.lastToken += 1L) <= 0L) {
					gate.lastToken = 1L;
				}
				return gate.activeToken = gate.lastToken;
			}
		}
		return 0L;
	}

	/**
	 * Fill-form mode: entering begins a form session unless one is active, and turns links off
	 * with the View tool. Leaving ends the form session unless a switch to preparing is under way.
	 */
	public final void setFillFormMode(boolean enable) {
		AnnotationSession doc = document;
		if (doc != null && docView != null && ((AnnotationEditor) doc).isReady()) {
			if (enable) {
				exitOtherModes("fillForm");
			}
			this.fillFormMode = enable;
			if (enable && (!editSessionActive || !formSession)) {
				beginEditSession(true);
			} else if (!enable && !switchingFormMode && editSessionActive && formSession) {
				endEditSession();
			}
			docView.setFillFormMode(enable);
			if (enable) {
				linksEnabled = false;
				docView.setLinksEnabled(false);
				setToolMode(AnnotationTool.View);
			}
		}
	}

	/**
	 * Each request code's result is handled below, and the superclass then sees every code.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than OK, or a missing intent, leaves data null, and each case then
		// takes its failure or cleanup path.
		Uri data;
		if (resultCode == RESULT_OK && intent != null) {
			data = intent.getData();
		} else {
			data = null;
		}
		switch (requestCode) {
			// Request 1: the picked location gets a "pdf" extension ensured, and DocumentOpenTask
			// code 1 runs after edits drain, or DocumentEventRunnable code 7 if a flush is already
			// pending. With no location, the save's failure action runs.
			case 1: {
				if (data != null) {
					Uri uri = SafDocumentNamePolicy.ensureExtension(this, data, "pdf");
					flushThenRun(new DocumentOpenTask(this, uri, 1), new DocumentEventRunnable(this, 7));
					break;
				}
				runSaveFailureAction();
				break;
			}
			// Request 2, a certificate for a signature field: the pending page view, request and
			// field are taken and cleared first, so a late or repeated result finds nothing to act
			// on.
			case 2: {
				PdfPageView pageView = pendingSignaturePageView;
				TaskKey request = pendingSignatureRequest;
				FormField field = pendingSignatureField;
				pendingSignaturePageView = null;
				pendingSignatureRequest = null;
				pendingSignatureField = null;
				if (data != null && pageView != null && request != null && field != null) {
					try {
						// Read access is made persistable when the provider allows it; a refusal
						// is ignored.
						getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} catch (RuntimeException error) {
					}
					Context context = pageView.context;
					int index = request.height;
					int page = request.width;
					int fieldIndex = field.generation;
					int fieldPage = field.objectNumber;
					// The dialog is built only if the field still matches the request's page and
					// index, the page view shows that page and is not re-rendering, and the form
					// controller's state still has pageIndex 6 with the request's timestamp.
					// Otherwise the controller is told the edit was cancelled.
					if (fieldPage == page && fieldIndex == index && !pageView.renderPending && pageView.pageIndex == page) {
						FormFieldController formController = pageView.formController;
						if (formController != null) {
							FormFieldOptions options = formController.state;
							if (options.pageIndex == 6 && options.timestamp == request.timeMs) {
								FormField current = options.field;
								if (current != null && current.isSameFieldAs(field) && fieldPage == page && fieldIndex == index) {
									float density = pageView.getResources().getDisplayMetrics().density;
									int padding = (int) (16.0F * density);
									LinearLayout layout = Layouts.create(context, LinearLayout.VERTICAL);
									layout.setPadding(padding, padding / 2, padding, 0);
									TextView fileLabel = new TextView(context);
									fileLabel.setText(data.getLastPathSegment());
									layout.addView(fileLabel);
									EditText password = new EditText(context);
									password.setSingleLine(true);
									password.setTransformationMethod(new PasswordTransformationMethod());
									pageView.addLabeledField(layout,
											context.getString(R.string.form_certificate_password), password);
									EditText reason = new EditText(context);
									reason.setSingleLine(true);
									pageView.addLabeledField(layout,
											context.getString(R.string.form_signature_reason), reason);
									EditText location = new EditText(context);
									location.setSingleLine(true);
									pageView.addLabeledField(layout,
											context.getString(R.string.form_signature_location), location);
									TextView errorView = new TextView(context);
									errorView.setTextColor(-41682);
									errorView.setVisibility(View.GONE);
									layout.addView(errorView);
									TextView drawingLabel = new TextView(context);
									drawingLabel.setText(R.string.form_visible_signature_drawing);
									layout.addView(drawingLabel);
									SketchView sketch = new SketchView(context,
											pageView.context.getSharedPreferences("mupdf_signature_prefs", Context.MODE_PRIVATE)
													.getInt("signatureColor", Color.RED));
									layout.addView(sketch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * 140.0F)));
									layout.addView(pageView.buildSignatureColorRow(sketch,
											context.getString(R.string.form_clear_drawing)));
									// Shared flags passed to the dialog's show and dismiss
									// listeners; pending starts out true.
									AtomicBoolean signed = new AtomicBoolean();
									AtomicBoolean dismissed = new AtomicBoolean();
									AtomicBoolean inProgress = new AtomicBoolean();
									AtomicBoolean pending = new AtomicBoolean(true);
									AlertDialog dialog = new AlertDialog.Builder(context)
											.setTitle(R.string.form_digital_signature_title)
											.setView(layout).setNegativeButton(android.R.string.cancel, null)
											.setPositiveButton(android.R.string.ok, null).create();
									dialog.setOnShowListener(new InputDialogShowListener(pageView, dialog, password, reason,
											location, sketch, field, errorView, request, data, pending, inProgress, signed));
									dialog.setOnDismissListener(
											new DismissCallback(pageView, pending, signed, dismissed, request, 1));
									dialog.show();
									break;
								}
							}
						}
					}
					FormFieldController formController = pageView.formController;
					if (formController != null) {
						formController.onEditorCancelled(request);
					}
					break;
				}
				if (pageView != null && request != null) {
					FormFieldController formController = pageView.formController;
					if (formController != null) {
						formController.onEditorCancelled(request);
					}
				}
				break;
			}
			// Request 3, a signature image: it is imported only when the page view's pending
			// rectangle belongs to the page it shows, and the pick state is cleared whatever
			// happens.
			case 3: {
				if (data != null) {
					PdfPageView pageView = pendingSignatureImagePageView;
					if (pageView != null) {
						Context context = pageView.context;
						RectF rect;
						if (pageView.pendingPickRect2 != null && pageView.pendingPickTarget == pageView.pageIndex) {
							rect = new RectF(pageView.pendingPickRect2);
						} else {
							rect = null;
						}
						pageView.pendingPickRect2 = null;
						pageView.pendingPickTarget = -1;
						if (rect == null) {
							Toast.makeText(context, R.string.chrome_signature_choose_placement, Toast.LENGTH_SHORT).show();
						} else {
							GuardedExecutor executor = pageView.documentMutationDispatcher;
							if (executor == null) {
								Toast.makeText(context, R.string.chrome_signature_image_import_failed, Toast.LENGTH_LONG)
										.show();
							} else {
								int page = pageView.pageIndex;
								// The import goes through the page's mutation dispatcher; a
								// refused submission shows the import failure.
								if (!executor.submit(new SignatureImageTask(pageView, data, rect, page),
										new SignatureImportTask(pageView, page))) {
									Toast.makeText(context, R.string.chrome_signature_image_import_failed,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				pendingSignatureImagePageView = null;
				break;
			}
			// Request 4, an image for the direct editor or a page. Insert copies it to a cache
			// file for the editor, then runs the stored placement or shows a hint to place it.
			// Replace reads its bytes into the selected image. Otherwise it is placed in the page
			// view's pending rectangle.
			case 4: {
				boolean placed = false;
				PdfViewBase view;
				if (data != null && pendingDirectImageInsert && (view = docView) != null) {
					try {
						view.setDirectEditorInsertImagePath(copyToCacheFile(data, "direct-editor-image-", ".img"));
						placed = true;
					} catch (IOException error) {
						Toast.makeText(this, getString(R.string.chrome_image_load_failed, error.getMessage()),
								Toast.LENGTH_LONG).show();
					}
					if (placed) {
						a0_2 placement = pendingImagePlacement;
						if (placement != null) {
							placement.run();
						} else {
							Toast.makeText(this, R.string.chrome_image_place_hint, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					PdfViewBase current;
					if (data != null && pendingDirectImageReplace && (current = docView) != null
							&& current.getDirectEditor() != null) {
						try {
							docView.getDirectEditor().replaceSelectedImage(readBytes(data));
						} catch (IOException error) {
							Toast.makeText(this, getString(R.string.chrome_image_load_failed, error.getMessage()),
									Toast.LENGTH_LONG).show();
						}
					} else if (data != null) {
						PdfPageView pageView = pendingImagePageView;
						if (pageView != null) {
							Context context = pageView.context;
							RectF rect;
							if (pageView.pendingPickRect != null && pageView.pendingPickTarget == pageView.pageIndex) {
								rect = new RectF(pageView.pendingPickRect);
							} else {
								rect = null;
							}
							int mode = pageView.pendingPickTargetMode;
							pageView.pendingPickRect = null;
							pageView.pendingPickTarget = -1;
							pageView.pendingPickTargetMode = 0;
							if (rect == null) {
								Toast.makeText(context, R.string.chrome_image_choose_placement, Toast.LENGTH_SHORT).show();
							} else {
								GuardedExecutor executor = pageView.documentMutationDispatcher;
								if (executor == null) {
									Toast.makeText(context, R.string.chrome_image_import_failed, Toast.LENGTH_LONG).show();
								} else {
									int page = pageView.pageIndex;
									if (!executor.submit(new ImageSaveTask(pageView, rect, mode, data, page),
											new ImageInsertTask(pageView, mode, page))) {
										Toast.makeText(context, R.string.chrome_image_import_failed, Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						}
					}
				}
				// An insert that failed or was cancelled switches the editor from InsertImage back
				// to EditText.
				if (pendingDirectImageInsert && !placed) {
					PdfViewBase current = docView;
					if (current != null && current.getDirectEditorTool() == EditMode.InsertImage) {
						PdfViewBase target = docView;
						if (target != null) {
							target.setDirectEditorTool(EditMode.EditText);
						}
					}
				}
				// All image-pick state is cleared whatever branch ran.
				pendingImagePageView = null;
				pendingDirectImageInsert = false;
				pendingImagePlacement = null;
				pendingDirectImageReplace = false;
				break;
			}
			// Requests 5, 6 and 7 save a copy to the picked location after edits drain, with
			// SaveCopyTask modes 1, 2 and 3; only 7 passes an export label and detail.
			case 5: {
				if (data != null) {
					Uri uri = SafDocumentNamePolicy.ensureExtension(this, data, "pdf");
					flushThenRun(new SaveCopyTask(this, uri, 1, null, null), null);
				}
				break;
			}
			case 6: {
				if (data != null) {
					Uri uri = SafDocumentNamePolicy.ensureExtension(this, data, "pdf");
					flushThenRun(new SaveCopyTask(this, uri, 2, null, null), null);
				}
				break;
			}
			case 7: {
				String label = pendingExportLabel;
				String detail = pendingExportDetail;
				pendingExportLabel = null;
				pendingExportDetail = null;
				if (data != null) {
					Uri uri = SafDocumentNamePolicy.ensureExtension(this, data, "pdf");
					flushThenRun(new SaveCopyTask(this, uri, 3, label, detail), null);
				}
				break;
			}
			// Request 8 appends the picked document. The page count before is passed to
			// CombineCallback, and discardChanges can later remove pages past the session's
			// baseline count.
			case 8: {
				if (data != null) {
					AnnotationSession doc = document;
					if (doc != null && ((AnnotationEditor) doc).isReady() && editExecutor != null) {
						AnnotationEditor editor = (AnnotationEditor) document;
						int pages = editor.pageCount();
						if (!editExecutor.submit(new CombineRunnable(this, data, editor, 19),
								new CombineCallback(pages, this, editor))) {
							Toast.makeText(this,
									getString(R.string.chrome_more_combine_failed,
											getString(R.string.chrome_reason_rejected)),
									Toast.LENGTH_LONG).show();
						}
						break;
					}
					Toast.makeText(this, R.string.chrome_doc_save_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Request 9 runs DocumentOpenTask code 0 on its own named thread rather than the main
			// one.
			case 9: {
				if (data != null) {
					new Thread(new DocumentOpenTask(this, data, 0), "font-bundle-install").start();
				}
				break;
			}
			// Request 10 decodes the picked image and saves it as a timestamped PNG under
			// signatureImageDir in the files directory. Only after that write does signature
			// placement start with the decoded bitmap.
			case 10: {
				boolean saved = false;
				Bitmap bitmap = null;
				if (data != null && signatureImageDir != null) {
					try {
						InputStream input = getContentResolver().openInputStream(data);
						try {
							bitmap = BitmapFactory.decodeStream(input);
						} finally {
							if (input != null) {
								input.close();
							}
						}
						if (bitmap != null) {
							File dir = new File(getFilesDir(), signatureImageDir);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							File file = new File(dir, "signature-" + System.currentTimeMillis() + ".png");
							FileOutputStream output = new FileOutputStream(file);
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
							} finally {
								output.close();
							}
							saved = true;
						}
					} catch (Exception error) {
						Toast.makeText(this, getString(R.string.chrome_image_load_failed, error.getMessage()),
								Toast.LENGTH_LONG).show();
					}
				}
				MultiTaskHelper callback = signatureImageCallback;
				if (callback != null && saved) {
					FileRequest request = (FileRequest) callback.target;
					if (request.toolController.frameView != null) {
						request.toolController.frameView.setState(2);
					}
					SignToolController.beginPlacement(request.toolController, bitmap, request.anchorX,
							request.anchorY, request.colorValue);
				}
				signatureImageCallback = null;
				signatureImageDir = null;
				break;
			}
			// Request 11, a folder for page images: the granted read and write flags are made
			// persistable when allowed, then PageImageExportRunnable code 3 runs after edits
			// drain, with the stored options.
			case 11: {
				AnimationListener options = pendingImageExportOptions;
				pendingImageExportOptions = null;
				if (data != null && options != null) {
					try {
						int flags = intent.getFlags()
								& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getContentResolver().takePersistableUriPermission(data, flags);
					} catch (RuntimeException error) {
					}
					flushThenRun(new PageImageExportRunnable(this, data, options, 3), null);
				}
				break;
			}
			// Request 12 returns from the premium flow. The stored action is scheduled only if
			// access is now premium, and dropped otherwise.
			case 12: {
				int action = pendingAiAction;
				pendingAiAction = 0;
				if (action != 0 && AiPremiumAccessRegistry.isPremium(this)) {
					scheduleRewardedAiAction(action);
				}
				break;
			}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * System Back goes through handleBackNavigation.
	 */
	@Override
	public final void onBackPressed() {
		handleBackNavigation();
	}

	/**
	 * Restores saved flags, sets up Back handling and the window, opens the intent's document when
	 * none is held, and then builds the views or shows the open error.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A recreated activity keeps its own saved choice; only a first launch reads the intent
		// extra.
		requireSaveAs = bundle != null ? bundle.getBoolean("RequireSaveAs", false)
				: getIntent().getBooleanExtra("com.sysafen.ezteditor.extra.REQUIRE_SAVE_AS", false);
		if (bundle != null) {
			pendingAiAction = bundle.getInt("PendingPdfAiAction", 0);
		}
		if (bundle != null) {
			rewardedAiAction = bundle.getInt("RewardedPdfAiAction", 0);
		}
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("com.sysafen.ezteditor.pdfengine.extra.HOST_UI_NIGHT_MODE")) {
			int nightMode = intent.getIntExtra("com.sysafen.ezteditor.pdfengine.extra.HOST_UI_NIGHT_MODE", 0);
			// Only the night-yes and night-no values are accepted. Any other value leaves 0, and
			// then the stored dark-reading preference decides.
			if (nightMode == Configuration.UI_MODE_NIGHT_YES || nightMode == Configuration.UI_MODE_NIGHT_NO) {
				hostNightMode = nightMode;
			}
		}
		// On API 33 and later a back-invoked callback is registered here and unregistered in
		// onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback == null) {
			backInvokedCallback = new com.facebook.ads.BackInvokedHandler(this, 1);
			BackDispatcher.register(getOnBackInvokedDispatcher(), backInvokedCallback);
		}
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		AnnotationUtils.configureWindow(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.alertBuilder = new AlertDialog.Builder(this);
		if (document == null) {
			if (bundle != null && bundle.containsKey("DocTitle")) {
				docTitle = bundle.getString("DocTitle");
			}
			Intent viewIntent = getIntent();
			returnToLibrary = viewIntent.getIntExtra(getComponentName().getPackageName() + ".ReturnToLibraryActivity", 0) != 0;
			if (document == null && Intent.ACTION_VIEW.equals(viewIntent.getAction())) {
				Uri data = viewIntent.getData();
				if (data == null) {
					showOpenError(getString(R.string.chrome_doc_open_failed_no_uri));
					return;
				}
				docUri = data;
				docKey = data.toString();
				String type = viewIntent.getType();
				Log.i("EzPdf", "OPEN URI " + data + " MAGIC (Intent) " + type);
				// For content URIs granted persistably, access is kept across restarts; a provider
				// that refuses only gets a log line.
				if ("content".equals(data.getScheme())) {
					int flags = viewIntent.getFlags();
					if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
						int grant = flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
						try {
							getContentResolver().takePersistableUriPermission(data, grant);
						} catch (RuntimeException error) {
							Log.i("EzPdf", "  grant is not persistable: " + error);
						}
					}
				}
				docTitle = null;
				// The provider's display name and size are queried. A reported size of 0 is
				// treated as unknown, -1, like a missing one, and query failures are ignored.
				long size = -1L;
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(data, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						if (nameIndex >= 0 && cursor.getType(nameIndex) == Cursor.FIELD_TYPE_STRING) {
							docTitle = cursor.getString(nameIndex);
						}
						int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
						long reported;
						if (sizeIndex >= 0 && cursor.getType(sizeIndex) == Cursor.FIELD_TYPE_INTEGER) {
							reported = cursor.getLong(sizeIndex);
						} else {
							reported = -1L;
						}
						if (reported != 0L) {
							size = reported;
						}
					}
				} catch (Exception error) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// file URIs fill in a missing name and an unknown size from the file itself.
				if ("file".equals(data.getScheme()) && data.getPath() != null) {
					File file = new File(data.getPath());
					String title = docTitle;
					if (title == null || title.length() == 0) {
						docTitle = file.getName();
					}
					if (size < 0L && file.isFile() && file.length() > 0L) {
						size = file.length();
					}
				}
				// As a last resort, the name is the URI's last path segment after any remaining
				// slash.
				String title = docTitle;
				if (title == null || title.length() == 0) {
					String lastPathSegment = data.getLastPathSegment();
					if (lastPathSegment != null && lastPathSegment.length() > 0) {
						int slash = lastPathSegment.lastIndexOf('/');
						docTitle = slash >= 0 ? lastPathSegment.substring(slash + 1) : lastPathSegment;
					}
				}
				Log.i("EzPdf", "  NAME " + docTitle + " SIZE " + size);
				String refusal;
				// A file URI is refused before opening when its path is missing, the file does not
				// exist, is a directory, is unreadable or is empty, each with its own message.
				if ("file".equals(data.getScheme())) {
					String path = data.getPath();
					if (path == null || path.length() == 0) {
						refusal = getString(R.string.chrome_doc_open_failed_missing);
					} else {
						File file = new File(path);
						if (!file.exists()) {
							refusal = getString(R.string.chrome_doc_open_failed_missing);
						} else if (file.isDirectory()) {
							refusal = getString(R.string.chrome_doc_open_failed_not_a_file);
						} else if (!file.canRead()) {
							refusal = getString(R.string.chrome_doc_open_failed_no_permission);
						} else if (file.length() == 0L) {
							refusal = getString(R.string.chrome_doc_open_failed_empty_file);
						} else {
							refusal = null;
						}
					}
				} else {
					refusal = null;
				}
				if (refusal != null) {
					Log.w("EzPdf", "  REFUSED " + data + ": " + refusal);
					showOpenError(refusal);
					return;
				}
				// The type falls back from the intent to the resolver, then to the display name
				// itself; openDocument finds "pdf" in a name like "a.pdf" just as in a MIME type.
				if (type == null || type.equals("application/octet-stream")) {
					type = getContentResolver().getType(data);
					Log.i("EzPdf", "  MAGIC (Resolved) " + type);
				}
				if (type == null || type.equals("application/octet-stream")) {
					type = docTitle;
					Log.i("EzPdf", "  MAGIC (Filename) " + type);
				}
				try {
					document = openDocument(data, size, type);
					OpenRequest.pending = null;
				} catch (Exception error) {
					Log.e("EzPdf", "Cannot open " + data, error);
					showOpenError(describeOpenError(error));
					return;
				}
			}
			AnnotationSession opened = document;
			// A password-protected document stops here, and the password dialog continues the
			// setup through DocumentActivityRef with this bundle.
			if (opened != null && ((AnnotationEditor) opened).pdfCore.needsPassword()) {
				new PasswordDialog(this, new DocumentActivityRef(this, bundle), new DocumentEventRunnable(this, 9)).show();
				return;
			}
			AnnotationSession loaded = document;
			// A document with no pages is dropped and reported as such.
			if (loaded != null && ((AnnotationEditor) loaded).pageCount() == 0) {
				document = null;
				openError = getString(R.string.chrome_doc_open_failed_no_pages);
			}
		}
		AnnotationSession doc = document;
		if (doc == null) {
			showOpenError(openError);
			return;
		}
		// openedDocument keeps the document that reached setup, and the editor's viewHost is set
		// before the views are built.
		openedDocument = doc;
		DocumentActivityHolder listener = new DocumentActivityHolder(this);
		((AnnotationEditor) doc).viewHost = listener;
		setupViews();
	}

	/**
	 * Tears the activity down in order: flags and cancels pending work, detaches the chrome and
	 * ads, releases the editor and then the document, and finally stops page rendering and frees
	 * page bitmaps.
	 */
	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback != null) {
			getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
			backInvokedCallback = null;
		}
		boolean flushQueue = true;
		destroyed = true;
		// exportCancelled lets a page export still in flight report a cancellation.
		exportCancelled = true;
		AsyncTask task = prepareTask;
		if (task != null) {
			task.cancel(true);
			prepareTask = null;
		}
		if (renderHandle != null) {
			renderHandle.release();
		}
		dismissProgressDialog();
		releaseSourceViewer();
		ChromeLayoutManager host = this.chromeHost;
		if (host != null) {
			RteDockPresenter dock = host.host.rteDock;
			if (dock != null) {
				KeyboardHeightWatcher watcher = dock.blockController;
				if (watcher.attached) {
					View root = watcher.watchedView;
					if (root != null) {
						watcher.attached = false;
						root.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
					}
				}
				if (dock.shown) {
					dock.shown = false;
					dock.host.setPageWidth(0);
				}
			}
			this.chromeHost = null;
		}
		PdfViewBase view = docView;
		if (view != null) {
			view.setVisualStampColorSheetHost(null);
			docView.setCommentDetailHost(null);
			docView.setEndContentStateChangedListener(null);
			docView.setEndContentVisibilityChangedListener(null);
			docView.setEndContentView(null);
		}
		NativeAdSlotView slot = nativeAdSlot;
		if (slot != null) {
			slot.setOnSlotMetricsChanged(null);
			nativeAdSlot.setScrollGestureTarget(null);
			nativeAdSlot.clear();
			nativeAdSlot = null;
		}
		nativeAdLoaded = false;
		hasMultiplePages = false;
		nativeAdContentActive = false;
		BannerAdSlotView banner = bannerAdSlot;
		if (banner != null) {
			banner.clear();
			bannerAdSlot = null;
		}
		AnnotationSession released = document;
		// document is nulled before the release, so code still running sees no document; the
		// release runnable carries it instead.
		document = null;
		DocumentReleaseRunnable release = new DocumentReleaseRunnable(this, false, released, 23);
		SheetOverlay overlay;
		synchronized (SheetOverlay.instanceLock) {
			WeakHashMap owners = SheetOverlay.sheetsByActivity;
			Reference reference = (WeakReference) owners.get(this);
			if (reference != null) {
				overlay = (SheetOverlay) reference.get();
			} else {
				overlay = null;
			}
			if (overlay == null) {
				owners.remove(this);
			}
		}
		if (overlay != null) {
			overlay.dismissInternal(1, true);
		}
		// The soft input mode changed in setupViews is put back, unless that was already done.
		AnimationListener restorer = this.softInputRestorer;
		if (restorer != null) {
			Activity owner = (DocumentActivity) restorer.target;
			if (!restorer.suppressed && owner.getWindow() != null) {
				restorer.suppressed = true;
				owner.getWindow().setSoftInputMode(restorer.mode);
			}
			this.softInputRestorer = null;
		}
		TaskRunner runner = this.formActionRunner;
		if (runner != null) {
			runner.cancelled.set(true);
			this.formActionRunner = null;
		}
		GuardedExecutor executor = editExecutor;
		if (executor != null) {
			executor.running.set(true);
			editExecutor = null;
			executorCallbacks = null;
		}
		PdfViewBase pdfView = docView;
		if (pdfView != null) {
			pdfView.cancelRendering();
			EditorController editor;
			EzPdfEditorEngine engine;
			// Under the view's lock the editor moves to releasedEditor, so a second pass finds it
			// there. With no editor at all, the engine is taken and closed directly, and the
			// document is released at once.
			synchronized (pdfView) {
				editor = pdfView.directEditor;
				if (editor != null) {
					pdfView.releasedEditor = editor;
					pdfView.directEditor = null;
				} else {
					editor = pdfView.releasedEditor;
				}
				if (editor == null) {
					engine = pdfView.directEngine;
					pdfView.directEngine = null;
					pdfView.directEngineOwner = null;
				} else {
					engine = null;
				}
			}
			if (editor == null) {
				if (engine != null) {
					try {
						engine.close();
					} catch (Throwable error) {
						Log.e("DirectPdfEditor", "engine release failed", error);
					}
				}
				release.run();
			} else {
				// The document is released only once the editor queue has gone quiet.
				EngineReleaseRunnable onQuiescent = new EngineReleaseRunnable(pdfView, editor, release, 7);
				ContentNode node = editor.session;
				// The session is marked released once: its listeners are dropped, the IME
				// controller stops its cursor blink and closes its font dialog, and the overlay
				// cache is cleared.
				if (!node.released) {
					node.released = true;
					node.releaseListener = null;
					node.commitListener = null;
					node.stateListener = null;
					TextEditQueue editQueue = (TextEditQueue) node.queue;
					editQueue.onIdle = null;
					editQueue.onFinish = null;
					((TextEditQueue) node.queue).onFail = null;
					TextEditController ime = (TextEditController) node.imeController;
					ime.released = true;
					FontAssistDialog fontDialog = ime.fontDialog;
					if (fontDialog != null) {
						fontDialog.downloading = true;
						SheetOverlay sheet = fontDialog.sheet;
						if (sheet != null) {
							sheet.hide(2);
						}
						ime.fontDialog = null;
					}
					ime.uiHandler.removeCallbacks(ime.blinkRunnable);
					ime.cursorOverlay.a = false;
					((TextEditOverlay) node.overlay).clearCache();
				}
				TextEditQueue queue = (TextEditQueue) node.queue;
				ArrayList list;
				boolean runNow;
				// A suspended queue runs the release at once. Otherwise the release waits behind
				// the queued tasks, and the first close also fails every pending flush with 3, so
				// onFlushFinished takes its failure path; it then posts a quiescence task and
				// shuts the worker down.
				synchronized (queue.lock) {
					if (queue.suspended) {
						list = null;
						runNow = true;
						flushQueue = false;
					} else {
						queue.queuedTasks.add(onQuiescent);
						if (!queue.closed) {
							queue.closed = true;
							list = new ArrayList<>(queue.pendingTasks);
							queue.pendingTasks.clear();
							runNow = false;
						} else {
							list = null;
							flushQueue = false;
							runNow = false;
						}
					}
				}
				if (flushQueue) {
					queue.reset();
					for (FinishOnce finish : (ArrayList<FinishOnce>) list) {
						try {
							finish.finish(3);
						} catch (Throwable error) {
							Logger2.log("release flush callback failed: " + error.getMessage());
						}
					}
					queue.worker.execute(new QuiescenceTask(queue, 1));
					queue.worker.shutdown();
				}
				if (runNow) {
					try {
						onQuiescent.run();
					} catch (Throwable error) {
						Logger2.log("release quiescence callback failed: " + error.getMessage());
					}
				}
			}
		} else {
			release.run();
		}
		PdfViewBase current = docView;
		if (current != null) {
			SparseArray pages = current.pageViews;
			// Each page's render tasks are cancelled and waited for before the bitmaps they draw
			// into are recycled; errors while waiting are ignored.
			for (int i = 0; i < pages.size(); i++) {
				PdfPageView pageView = (PdfPageView) pages.valueAt(i);
				BaseTask renderJob = pageView.pageRenderTask;
				if (renderJob != null) {
					renderJob.cancel();
					try {
						((TaskFuture) renderJob.future).get();
					} catch (Exception error) {
					}
					pageView.pageRenderTask = null;
				}
				pageView.cancelSideRender(true);
				BaseTask overlayJob = pageView.renderTask;
				if (overlayJob != null) {
					overlayJob.cancel();
					try {
						((TaskFuture) overlayJob.future).get();
					} catch (Exception error) {
					}
					pageView.renderTask = null;
				}
				pageView.normalizeViewerState();
				Bitmap entire = pageView.backBuffer;
				if (entire != null) {
					entire.recycle();
				}
				pageView.backBuffer = null;
				Bitmap patch = pageView.cachedBitmap;
				if (patch != null) {
					patch.recycle();
				}
				pageView.cachedBitmap = null;
				Bitmap overlayBitmap = pageView.largeBitmap;
				if (overlayBitmap != null) {
					overlayBitmap.recycle();
				}
				pageView.largeBitmap = null;
				pageView.searchBoxes = null;
				pageView.pageLinks = null;
			}
			// The adapter is released last, after every page view has been cleared.
			PageAdapter adapter = docView.adapter;
			if (adapter != null) {
				adapter.release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Low memory drops the render budget to zero, and onResume restores it.
	 */
	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		setRenderCacheBytes(0L);
	}

	/**
	 * Pausing stops rendering, cancels a running text search, commits pending direct edits and
	 * stores the page position.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		PdfViewBase view = docView;
		if (view != null) {
			view.setRenderingPausedByHost(true);
		}
		BlockFormatter formatter = this.blockFormatter;
		if (formatter != null) {
			AsyncTask running = (PdfTextTask) formatter.searchTask;
			if (running != null) {
				running.cancel(true);
				formatter.searchTask = null;
			}
		}
		PdfViewBase current = docView;
		if (current != null) {
			EditorController editor = current.getDirectEditor();
			if (editor != null) {
				editor.session.flushEdits();
			}
		}
		if (docKey != null && docView != null) {
			savePagePosition();
		}
	}

	@Override
	public final void onPostResume() {
		super.onPostResume();
		runPendingAiAction();
	}

	/**
	 * Resuming restarts rendering and reapplies the window setup. It restores the full cache
	 * budget and memory level that trims lowered, then tries a pending AI action.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		PdfViewBase view = docView;
		if (view != null) {
			view.setRenderingPausedByHost(false);
		}
		AnnotationUtils.configureWindow(this);
		setRenderCacheBytes(renderCacheBytes);
		applyMemoryLevel(memoryLevel);
		runPendingAiAction();
	}

	/**
	 * Pending AI actions and the save-as requirement are kept for recreation; the title and page
	 * position are kept only when a document was shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("PendingPdfAiAction", pendingAiAction);
		bundle.putInt("RewardedPdfAiAction", rewardedAiAction);
		bundle.putBoolean("RequireSaveAs", requireSaveAs);
		if (docKey != null && docView != null) {
			String title = docTitle;
			if (title != null) {
				bundle.putString("DocTitle", title);
			}
			savePagePosition();
		}
	}

	/**
	 * Trim levels map to budgets. RUNNING_CRITICAL and above, which includes UI_HIDDEN and the
	 * background levels, give 0 bytes and level 0. RUNNING_LOW gives a quarter and level 1, and
	 * RUNNING_MODERATE a half and level 2; lower levels change nothing. A 64 MiB budget becomes 16
	 * MiB at RUNNING_LOW. From RUNNING_LOW up, a hidden source viewer is also released.
	 */
	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level >= TRIM_MEMORY_RUNNING_LOW && !sourceViewerShown) {
			releaseSourceViewer();
		}
		long bytes;
		int memory;
		if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
			bytes = 0L;
			memory = 0;
		} else if (level >= TRIM_MEMORY_RUNNING_LOW) {
			bytes = renderCacheBytes / 4L;
			memory = 1;
		} else {
			if (level < TRIM_MEMORY_RUNNING_MODERATE) {
				return;
			}
			bytes = renderCacheBytes / 2L;
			memory = 2;
		}
		setRenderCacheBytes(bytes);
		applyMemoryLevel(memory);
	}

	/**
	 * Regaining focus reapplies the window setup and tries a pending AI action, which needs the
	 * resumed state.
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			AnnotationUtils.configureWindow(this);
			runPendingAiAction();
		}
	}

	/** Records the history baselines that later decide whether the session has unsaved edits. */
	public final void beginEditSession(boolean form) {
		AnnotationSession doc = document;
		if (doc == null) {
			return;
		}
		unsavedFlag.value = false;
		// Bumping the generation stops a save snapshot taken before this point from touching these
		// baselines in applyReloadState.
		editGeneration += 1L;
		baselineAnnotationHistory = ((AnnotationEditor) doc).undoDepth();
		baselineFormHistory = ((AnnotationEditor) document).historySize();
		baselineFormVersion = ((AnnotationEditor) document).latestHistoryRevision();
		baselinePageCount = ((AnnotationEditor) doc).pageCount();
		this.formSession = form;
		// Records whether a marker already existed, which discardChanges checks for form sessions.
		markedAtSessionStart = recoveryMarked;
		editSessionActive = true;
	}

	/**
	 * Page edit mode: leaving empties both deques of its history. Entering begins a non-form
	 * session unless one is already running, and leaving ends it.
	 */
	public final void setPageEditMode(boolean enable) {
		AnnotationSession doc = document;
		if (doc != null && docView != null && ((AnnotationEditor) doc).isReady()) {
			if (enable) {
				exitOtherModes("pages");
			}
			pageEditMode = enable;
			if (!enable) {
				HistoryStack stack = (HistoryStack) pageEditHistory.secondary;
				stack.clear((ArrayDeque) stack.primary);
				stack.clear((ArrayDeque) stack.secondary);
			}
			// A session Combine began outside any mode is kept, so its appended pages stay unsaved.
			if (enable && (!editSessionActive || formSession)) {
				beginEditSession(false);
			} else if (!enable && editSessionActive && !formSession) {
				endEditSession();
			}
			setToolMode(AnnotationTool.View);
			refreshChrome();
		}
	}

	/** Whether the mode's history has a step to redo: the direct editor's while editing content. */
	public final boolean canRedo() {
		EditorController editor = directEditMode ? currentDirectEditor() : null;
		if (editor != null) {
			return editor.session.canRedo;
		}
		AnnotationSession doc = document;
		// In Forms the form history is the mode's: its steps are what Undo and Redo run.
		if (doc != null && formSession) {
			h1_2 forms = ((AnnotationEditor) doc).history;
			synchronized (forms.c) {
				return !((ArrayDeque) forms.e).isEmpty();
			}
		}
		// Otherwise the annotation store's redo stack decides, read under its lock.
		if (doc != null) {
			AnnotationStore history = ((AnnotationEditor) doc).annotationStore;
			boolean empty;
			synchronized (history.pdfCore) {
				empty = ((ArrayDeque) history.redoStack).isEmpty();
			}
			if (!empty) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Swaps between the page view and the reflowed source viewer. Showing builds the viewer when
	 * it is missing, at the page shown, rebuilding it if the document revision has moved on, and
	 * inserts it at chromeLayer's index so the chrome stays on top. Hiding carries the viewer's
	 * page back when it is within the document's range. Both paths update the ad slot and the
	 * chrome insets.
	 */
	public final void showSourceViewer(boolean show) {
		boolean shown = sourceViewerShown;
		if (show != shown) {
			if (show) {
				if (canRenderSource() && contentLayout != null && docView != null) {
					if (sourceViewer != null && sourceViewerVersion != ((AnnotationEditor) document).revision) {
						releaseSourceViewer();
					}
					DocumentView viewer = sourceViewer;
					if (viewer == null) {
						DocumentViewFactory factory = ReflowUtils.surfaceFactory;
						if (factory == null) {
							return;
						}
						String title = documentTitle();
						// A null viewer from the factory leaves everything as it was.
						if ((sourceViewer = factory.create(this, docUri, title.toString(), docView.getDisplayedViewIndex(),
								new DocumentEventRunnable(this, 2))) == null) {
							return;
						}
						sourceViewerVersion = ((AnnotationEditor) document).revision;
						sourceViewer.setChromeViewportInsets(chromeInsetStart, chromeInsetEnd);
						sourceViewer.setReadingInteractionListener(new DocumentCallback(this));
						sourceViewer.setPageListener(new DocumentActivityRef(this));
						contentLayout.addView(sourceViewer.getView(), contentLayout.indexOfChild(chromeLayer),
								new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} else {
						viewer.getView().setVisibility(View.VISIBLE);
					}
					sourceViewerShown = true;
					docView.setVisibility(View.GONE);
					updateNativeAdState();
					ChromeLayoutManager host = this.chromeHost;
					if (host != null) {
						host.refreshInsets();
						return;
					}
				}
			} else if (shown) {
				sourceViewerShown = false;
				DocumentView viewer = sourceViewer;
				if (viewer != null) {
					int currentSourcePage = viewer.currentSourcePage();
					sourceViewer.getView().setVisibility(View.GONE);
					if (docView != null) {
						AnnotationSession doc = document;
						if (doc != null && currentSourcePage >= 0
								&& currentSourcePage < ((AnnotationEditor) doc).pageCount()) {
							docView.setDisplayedViewIndex(currentSourcePage);
						}
					}
				}
				View view = docView;
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				updateNativeAdState();
				ChromeLayoutManager host = this.chromeHost;
				if (host != null) {
					host.refreshInsets();
				}
			}
		}
	}

	/** Whether the mode's history has a step to undo: the direct editor's while editing content. */
	public final boolean canUndo() {
		EditorController editor = directEditMode ? currentDirectEditor() : null;
		if (editor != null) {
			return editor.session.canUndo;
		}
		AnnotationSession doc = document;
		// In Forms the form history is the mode's: its steps are what Undo and Redo run.
		if (doc != null && formSession) {
			return ((AnnotationEditor) doc).historySize() > 0;
		}
		// Otherwise the annotation store's undo stack decides, read under its lock.
		if (doc != null) {
			AnnotationStore history = ((AnnotationEditor) doc).annotationStore;
			boolean empty;
			synchronized (history.pdfCore) {
				empty = ((ArrayDeque) history.undoStack).isEmpty();
			}
			if (!empty) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prepare-form mode mirrors fill-form mode and also refreshes the chrome.
	 */
	public final void setPrepareFormMode(boolean enable) {
		AnnotationSession doc = document;
		if (doc != null && docView != null && ((AnnotationEditor) doc).isReady()) {
			if (enable) {
				exitOtherModes("prepareForm");
			}
			this.prepareFormMode = enable;
			if (enable && (!editSessionActive || !formSession)) {
				beginEditSession(true);
			} else if (!enable && !switchingFormMode && editSessionActive && formSession) {
				endEditSession();
			}
			docView.setPrepareFormMode(enable);
			if (enable) {
				linksEnabled = false;
				docView.setLinksEnabled(false);
				setToolMode(AnnotationTool.View);
			}
			refreshChrome();
		}
	}

	/**
	 * True when the document is open and ready; otherwise a save-failed toast explains why nothing
	 * happens.
	 */
	public final boolean ensureEditable() {
		AnnotationSession doc = document;
		if (doc != null && ((AnnotationEditor) doc).isReady()) {
			return true;
		}
		Toast.makeText(this, R.string.chrome_doc_save_failed, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Applies and stores the page layout. A change of mode or direction cancels rendering and
	 * resets the layout. Either way scrolling stops, offsets return to zero and a reset is
	 * requested, and the names are stored so setupViews can restore them.
	 */
	public final void setViewMode(PageScrollMode mode, ScrollOrientation direction) {
		pageMode = mode;
		scrollDirection = direction;
		ReaderGestureHandler view = docView;
		if (view != null && mode != null && direction != null) {
			if (mode != view.pageMode || direction != view.scrollDirection) {
				view.cancelRendering();
				view.resetLayout();
			}
			view.pageMode = mode;
			view.scrollDirection = direction;
			view.scroller.forceFinished(true);
			view.resetPending = true;
			view.offsetY = 0;
			view.offsetX = 0;
			view.requestLayout();
			Runnable listener = view.layoutListener;
			if (listener != null) {
				listener.run();
			}
		}
		updateNativeAdState();
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("viewPageMode", mode.name());
		editor.putString("viewScrollDirection", direction.name());
		editor.apply();
	}

	/**
	 * Runs the stored failure action once, clearing both stored actions and the close-save flag
	 * first.
	 */
	public final void runSaveFailureAction() {
		Runnable failure = this.afterSaveFailure;
		pendingCloseSave = false;
		afterSaveAction = null;
		this.afterSaveFailure = null;
		if (failure != null) {
			failure.run();
		}
	}

	/**
	 * Applies the current colours before switching tool, so the new tool draws with them. Any tool
	 * other than View turns links off, and nothing here turns them back on.
	 */
	public final void setToolMode(AnnotationTool tool) {
		if (docView == null) {
			return;
		}
		applyAnnotationColors();
		docView.setToolMode(tool);
		if (tool != AnnotationTool.View) {
			linksEnabled = false;
			docView.setLinksEnabled(false);
		}
		refreshChrome();
	}

	/**
	 * Prefers the title stored in the document, then the display name, then an empty string.
	 */
	public final String documentTitle() {
		AnnotationSession doc = document;
		String title = null;
		if (doc != null) {
			String stored = ((AnnotationEditor) doc).pdfCore.getTitle();
			if (!stored.isEmpty()) {
				title = stored;
			}
		}
		if (title != null && title.length() > 0) {
			return title;
		}
		String name = docTitle;
		if (name != null) {
			return name;
		}
		return "";
	}

	/**
	 * Reports a failed open with a dialog whose button and cancel are handled by ButtonListener
	 * code 0 and FinishOnCancelListener. A null or blank reason shows the unknown-reason text, and
	 * the window title also carries the message.
	 */
	public final void showOpenError(String reason) {
		DocumentAnalytics.result("pdf_reader", "open", "failed");
		String message;
		if (reason != null) {
			message = reason.trim();
		} else {
			message = "";
		}
		if (message.length() == 0) {
			message = getString(R.string.chrome_reason_unknown);
		}
		AlertDialog dialog = alertBuilder.create();
		dialog.setTitle(R.string.chrome_doc_open_failed);
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.chrome_dismiss), new ButtonListener(this, 0));
		dialog.setOnCancelListener(new FinishOnCancelListener(this));
		dialog.show();
		setTitle(String.format(Locale.ROOT, getResources().getString(R.string.chrome_doc_open_failed_reason), message));
	}

	/**
	 * Ends the session and retakes the history baselines from the current document, or 0 without
	 * one. The page-count baseline is left as it was, and the generation bump keeps earlier save
	 * snapshots from changing these baselines.
	 */
	public final void endEditSession() {
		unsavedFlag.value = false;
		editGeneration += 1L;
		editSessionActive = false;
		formSession = false;
		AnnotationSession doc = document;
		baselineAnnotationHistory = doc != null ? ((AnnotationEditor) doc).undoDepth() : 0;
		AnnotationSession forms = document;
		baselineFormHistory = forms != null ? ((AnnotationEditor) forms).historySize() : 0;
		AnnotationSession versioned = document;
		baselineFormVersion = versioned != null ? ((AnnotationEditor) versioned).latestHistoryRevision() : 0L;
	}

	/**
	 * Replaces any progress dialog already showing. The cancel button shows, and the dialog can be
	 * cancelled, only when a cancel action is given, whatever cancelable says.
	 */
	public final void showProgressDialog(int titleRes, int messageRes, boolean cancelable, DocumentActionRunnable cancelAction) {
		dismissProgressDialog();
		ProgressCardDialog dialog = new ProgressCardDialog(this, getString(titleRes), getString(messageRes), cancelable);
		progressDialog = dialog;
		dialog.onCancel = cancelAction;
		int visibility = cancelAction == null ? View.GONE : View.VISIBLE;
		dialog.cancelButton.setVisibility(visibility);
		dialog.setCancelable(cancelAction != null);
		progressDialog.show();
	}

	/**
	 * Removes the stored recovery marker for docKey and the URI, then refreshes the chrome.
	 */
	public final void clearRecovery() {
		String key = docKey;
		Uri source = docUri;
		String uriText = source != null ? source.toString() : null;
		recoveryStore.clearMarker(null, key, uriText);
		recoveryMarked = false;
		ChromeLayoutManager host = this.chromeHost;
		if (host != null) {
			host.refreshInsets();
		}
	}

	/** Sizes the native render cache from the heap class; low-RAM devices get a smaller budget. */
	public final void configureRenderCache() {
		if (document == null) {
			return;
		}
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			boolean lowRam = false;
			int memoryClass;
			if (activityManager != null) {
				memoryClass = activityManager.getMemoryClass();
			} else {
				memoryClass = 0;
			}
			if (activityManager != null && activityManager.isLowRamDevice()) {
				lowRam = true;
			}
			// The budget is an eighth of the heap class, kept between 16 MiB and 64 MiB, or at
			// most 24 MiB on low-RAM devices. A 256 MB class gives 32 MiB, a 512 MB class on a
			// low-RAM device 24 MiB, and an unknown class 16 MiB. Low-RAM devices also switch
			// tiles to RGB565.
			long max = Math.max(16777216L,
					Math.min(lowRam ? 25165824L : 67108864L, memoryClass > 0 ? memoryClass * 1048576L / 8L : 16777216L));
			AnnotationEditor editor = (AnnotationEditor) document;
			if (!editor.closed) {
				editor.pdfCore.setTile565(lowRam);
			}
			renderCacheBytes = max;
			// appliedCacheBytes is reset so the new budget is applied even if it matches the last
			// one.
			appliedCacheBytes = -1L;
			setRenderCacheBytes(max);
			int level;
			if (lowRam) {
				level = 2;
			} else {
				level = 3;
			}
			memoryLevel = level;
			applyMemoryLevel(level);
			Log.i("EzPdf",
					new StringBuilder("render cache ").append(max >> 20).append(" MB (heap class ").append(memoryClass)
							.append(" MB").append(lowRam ? ", low-RAM device: RGB565" : "").append(")").toString());
		} catch (RuntimeException error) {
			Log.w("EzPdf", "render cache left at its default: " + error);
		}
	}

	/**
	 * Leaves the first active mode in this order, then always ends the session, so a session begun
	 * without a mode is ended too.
	 */
	public final void clearModes() {
		if (directEditMode) {
			setDirectEditing(false);
		} else if (prepareFormMode) {
			setPrepareFormMode(false);
		} else if (pageEditMode) {
			setPageEditMode(false);
		} else if (fillFormMode) {
			setFillFormMode(false);
		} else if (annotateMode) {
			setAnnotateMode(false);
		}
		endEditSession();
	}

	/**
	 * Uses the system photo picker on API 33, or on API 30 and later with SDK extension 2; older
	 * devices get the document picker with read access granted.
	 */
	public final void launchImagePicker(int requestCode) {
		int sdk = Build.VERSION.SDK_INT;
		Intent intent;
		if (sdk >= Build.VERSION_CODES.TIRAMISU
				|| sdk >= Build.VERSION_CODES.R && android.os.ext.SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
			intent = new Intent("android.provider.action.PICK_IMAGES");
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		ExternalOpenAdsBridge.pendingOpenAds();
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Copies the URI's contents into a new temp file in the cache directory and returns its path.
	 * On error both streams are closed and the error is rethrown.
	 */
	public final String copyToCacheFile(Uri uri, String prefix, String suffix) throws IOException {
		File file = File.createTempFile(prefix, suffix, getCacheDir());
		InputStream input = null;
		OutputStream output = null;
		try {
			input = getContentResolver().openInputStream(uri);
			if (input == null) {
				throw new FileNotFoundException("Cannot open " + uri);
			}
			output = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) >= 0) {
				output.write(buffer, 0, read);
			}
		} catch (Throwable error) {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			throw error;
		}
		input.close();
		output.close();
		return file.getAbsolutePath();
	}

	/** Undoes ({@code true}) or redoes ({@code false}) one annotation edit and refreshes its page. */
	public final void applyHistoryStep(boolean undo) {
		AnnotationSession doc = document;
		if (doc != null && docView != null) {
			// The page is read from the top record before the step, since the step moves that
			// record to the other stack.
			int page = -1;
			AnnotationEditor editor = (AnnotationEditor) doc;
			if (undo) {
				AnnotationStore history = editor.annotationStore;
				synchronized (history.pdfCore) {
					EditRecord record = (EditRecord) ((ArrayDeque) history.undoStack).peek();
					if (record != null) {
						page = record.page;
					}
				}
			} else {
				AnnotationStore history = editor.annotationStore;
				synchronized (history.pdfCore) {
					EditRecord record = (EditRecord) ((ArrayDeque) history.redoStack).peek();
					if (record != null) {
						page = record.page;
					}
				}
			}
			boolean changed;
			if (undo) {
				changed = ((AnnotationEditor) document).annotationStore.undo();
			} else {
				AnnotationStore history = ((AnnotationEditor) document).annotationStore;
				// Redo moves the record to the undo stack only if the redo succeeds, all under the
				// store's lock.
				changed = false;
				synchronized (history.pdfCore) {
					EditRecord record = (EditRecord) ((ArrayDeque) history.redoStack).peek();
					if (record != null && history.redo(record)) {
						((ArrayDeque) history.redoStack).pop();
						((ArrayDeque) history.undoStack).push(record);
						changed = true;
					}
				}
			}
			// Only a step that changed something clears the shown page's selection and refreshes
			// the record's page.
			if (changed) {
				View displayedView = docView.getDisplayedView();
				if (displayedView instanceof PdfPageView) {
					((PdfPageView) displayedView).clearSelection();
				}
				docView.refreshPage(page);
				refreshChrome();
			}
		}
	}

	/**
	 * Builds the reader UI around the open document: the page view with its executors and adapter;
	 * the stored view mode, dark reading and page; the content layout with the native ad slot and
	 * the chrome layer; the banner; and then the chrome controller. Does nothing without a
	 * document.
	 */
	public final void setupViews() {
		if (document != null) {
			DocumentAnalytics.result("pdf_reader", "open", "success", "pdf");
			(docView = new ReaderGestureHandler(this, this)).setAnnotationChangeListener(new DocumentActivityHolder(this));
			docView.setFormChangeListener(new ActivityHost(this));
			EditorController directEditor = docView.getDirectEditor();
			// One GuardedExecutor, wrapping the direct editor, serves edits and the page adapter;
			// the form TaskRunner wraps the same editor.
			GuardedExecutor executor = editExecutor = new GuardedExecutor(directEditor);
			this.executorCallbacks = new CallbackHolder(executor);
			EditorController formEditor = docView.getDirectEditor();
			this.formActionRunner = new TaskRunner(formEditor);
			PdfViewBase view = docView;
			AnnotationSession doc = document;
			TaskRunner runner = this.formActionRunner;
			GuardedExecutor guarded = editExecutor;
			view.setAdapter(pageLoader = new PageAdapter(this, doc, runner, guarded));
			AnnotationSession current = document;
			EndContentListener listener = new EndContentListener(this);
			BlockFormatter formatter = new BlockFormatter();
			formatter.matches = new ArrayList<>();
			formatter.resultsByPage = new HashMap<>();
			formatter.currentIndex = -1;
			formatter.session = current;
			formatter.listener = listener;
			blockFormatter = formatter;
			LayoutInflater layoutInflater = getLayoutInflater();
			chromeLayer = layoutInflater.inflate(R.layout.chrome_document_activity, null);
			if (((AnnotationEditor) document).isReady()) {
				setAnnotateMode(false);
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			ScrollOrientation direction = ScrollOrientation.Vertical;
			PageScrollMode mode = PageScrollMode.Continuous;
			// Unparseable stored names fall back to continuous vertical. The version is then set
			// to 1, so the one-time switch cannot happen again.
			boolean firstRun = preferences.getInt("viewModeDefaultVersion", 0) < 1;
			PageScrollMode storedMode;
			try {
				storedMode = PageScrollMode.valueOf(preferences.getString("viewPageMode", "Continuous"));
			} catch (IllegalArgumentException error) {
				storedMode = mode;
			}
			ScrollOrientation storedDirection;
			try {
				storedDirection = ScrollOrientation.valueOf(preferences.getString("viewScrollDirection", "Vertical"));
			} catch (IllegalArgumentException error) {
				storedDirection = direction;
			}
			// The old page-by-page horizontal default is replaced once by continuous vertical scrolling.
			if (!firstRun || storedMode != PageScrollMode.PageByPage || storedDirection != ScrollOrientation.Horizontal) {
				mode = storedMode;
				direction = storedDirection;
			}
			setViewMode(mode, direction);
			preferences.edit().putInt("viewModeDefaultVersion", 1).apply();
			int nightMode = hostNightMode;
			// A night mode from the host decides dark reading; without one, the stored preference
			// does.
			if (nightMode != Configuration.UI_MODE_NIGHT_YES && nightMode != Configuration.UI_MODE_NIGHT_NO) {
				setDarkReading(preferences.getBoolean("darkReading", false));
			} else {
				setDarkReading(nightMode == Configuration.UI_MODE_NIGHT_YES);
			}
			docView.setDisplayedViewIndex(preferences.getInt("page" + docKey, 0));
			View layer = chromeLayer;
			ViewerActionHandler insetsHandler = new ViewerActionHandler(this);
			ViewCompat.setOnApplyWindowInsetsListener(layer, insetsHandler);
			RelativeLayout layout = new RelativeLayout(this);
			if (themeColors == null) {
				themeColors = new MultiHostAdapter(this);
			}
			layout.setBackgroundColor(((ColorScheme) themeColors.scheme).background);
			layout.addView(docView);
			// The native ad slot becomes the page view's end content, added at the top of the
			// layout with 8 dp side margins.
			if (docView != null && nativeAdSlot == null) {
				(nativeAdSlot = new NativeAdSlotView(this)).setDeferLoadCompletionUntilContentActive(true);
				nativeAdSlot.setScrollGestureTarget(docView);
				nativeAdSlot.setOnSlotMetricsChanged(new SlotMetricsListener(this));
				docView.setEndContentView(nativeAdSlot);
				docView.setEndContentStateChangedListener(new DocumentEventRunnable(this, 4));
				docView.setEndContentVisibilityChangedListener(new EndContentListener(this));
				int margin = Math.round(getResources().getDisplayMetrics().density * 8.0F);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.setMarginStart(margin);
				params.setMarginEnd(margin);
				layout.addView(nativeAdSlot, params);
				updateNativeAdState();
			}
			// chromeLayer is added last so it draws above the pages. showSourceViewer later
			// inserts the source viewer at chromeLayer's index, beneath it. It was inflated without a
			// parent, so it is given here the full size its layout asks for.
			layout.addView(chromeLayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			if (themeColors == null) {
				themeColors = new MultiHostAdapter(this);
			}
			root.setBackgroundColor(((ColorScheme) themeColors.scheme).background);
			root.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
			// The banner sits below the content and starts suppressed when configured to hide
			// while native ad content is active.
			if (bannerAdSlot == null) {
				(bannerAdSlot = new BannerAdSlotView(this))
						.setSuppressed(ReaderAdsConfig.HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE && nativeAdContentActive);
				root.addView(bannerAdSlot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				bannerAdSlot.load(this instanceof BannerAdProviderOwner
						? ((BannerAdProviderOwner) this).getBannerAdProvider()
						: getApplication() instanceof BannerAdProviderOwner
								? ((BannerAdProviderOwner) getApplication()).getBannerAdProvider() : null,
						"banner_reader_pdf");
			}
			contentLayout = layout;
			setContentView(root);
			ReaderGestureHandler contentView = docView;
			ViewStub stub = (ViewStub) findViewById(R.id.chromeStub);
			ChromeLayoutManager host;
			if (stub == null) {
				host = null;
			} else {
				// A keyboard request left in the editor state is cleared before the chrome is
				// inflated.
				if (currentDirectEditor() != null) {
					ContentNode node = currentDirectEditor().session;
					EditState state = (EditState) node.state;
					if (state.keyboardRequested) {
						state.keyboardRequested = false;
						((ReaderGestureHandler) node.view).invalidate();
						node.refreshOverlay();
					}
				}
				View chrome = stub.inflate();
				DockBar dock = (DockBar) chrome.findViewById(R.id.chromeDock);
				ViewGroup featureSlot = (ViewGroup) chrome.findViewById(R.id.chromeFeatureDockSlot);
				ViewGroup toolbarSlot = (ViewGroup) chrome.findViewById(R.id.chromeToolbarSlot);
				ChromeTopBar topBar = (ChromeTopBar) chrome.findViewById(R.id.chromeTopBar);
				ChromeViewTopBar viewTopBar = (ChromeViewTopBar) chrome.findViewById(R.id.chromeViewTopBar);
				ChromeSearchTopBar searchTopBar = (ChromeSearchTopBar) chrome.findViewById(R.id.chromeSearchTopBar);
				ContextToolbarView contextToolbar = (ContextToolbarView) chrome.findViewById(R.id.chromeContextToolbar);
				RteDock rteDock = (RteDock) chrome.findViewById(R.id.chromeRteDock);
				ViewerActionHandler actions = new ViewerActionHandler(this);
				ViewGroup chromeGroup = (ViewGroup) chrome;
				PdfController controller = new PdfController(actions, dock, featureSlot, toolbarSlot, topBar, viewTopBar,
						searchTopBar, contextToolbar, rteDock, chromeGroup);
				host = new ChromeLayoutManager(controller, chrome, topBar, viewTopBar, searchTopBar, dock, toolbarSlot,
						featureSlot, rteDock, contentView);
				host.documentView = contentView;
				// Window insets reach the chrome host through its listener; a request is made at
				// once, and the last known insets are applied in the meantime.
				ViewCompat.setOnApplyWindowInsetsListener(chrome, new ChromeInsetsListener(host));
				chrome.requestApplyInsets();
				host.applyInsets(chromeInsets);
				chrome.post(new a0_2(dock, 25));
			}
			chromeHost = host;
			docView.setVisualStampColorSheetHost(host);
			docView.setCommentDetailHost(chromeHost);
			EditorController editor = docView.getDirectEditor();
			// The editor's commit and state listeners report back through DocumentEventRunnable
			// codes 0 and 1.
			if (editor != null) {
				DocumentEventRunnable commitListener = new DocumentEventRunnable(this, 0);
				ContentNode node = editor.session;
				node.commitListener = commitListener;
				node.stateListener = new DocumentEventRunnable(this, 1);
			}
			AnimationListener restorer;
			// The window stops resizing for the keyboard, and the old mode is kept in
			// softInputRestorer for onDestroy to restore.
			if (getWindow() == null) {
				restorer = null;
			} else {
				Window window = getWindow();
				int softInputMode = window.getAttributes().softInputMode;
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				restorer = new AnimationListener(this, softInputMode);
			}
			softInputRestorer = restorer;
			Uri source = docUri;
			String key = TaggedHolder.firstNonEmpty(docKey, source != null ? source.toString() : null);
			// A recovery marker left from an earlier session is logged and announced with a toast.
			if (key != null) {
				if (Logger2.findMarker(((PageNavigator) recoveryStore.value).activity, key) != null) {
					Uri markerUri = docUri;
					RecoveryMarker marker = Logger2.findMarker(this,
							TaggedHolder.firstNonEmpty(docKey, markerUri != null ? markerUri.toString() : null));
					if (marker != null) {
						Log.w("EzPdf", "Editor recovery marker detected for " + (String) marker.document + " reason="
								+ (String) marker.reason + " time=" + marker.time);
						Toast.makeText(this, R.string.chrome_doc_recovery_marker, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Submits a form action for the displayed page, keyed by the current nano time, the page and
	 * the action; a refused submission shows the failure toast.
	 */
	public final void runFormAction(int action) {
		if (document != null) {
			PdfViewBase view = docView;
			if (view != null && formActionRunner != null) {
				int displayedViewIndex = view.getDisplayedViewIndex();
				TaskKey key = new TaskKey(System.nanoTime(), displayedViewIndex, 0, action);
				if (!formActionRunner.submit(key, new PremiumActionCallback(this, action, 0),
						new DocumentActionCallback(this, 0))) {
					Toast.makeText(this, R.string.chrome_form_action_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Rethrows any throwable without wrapping it: the unchecked cast to T lets a checked exception
	 * leave a method that does not declare it, and the return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
