package ui;

import android.app.Activity;
import android.content.ClipData;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;


public abstract class DragDropHelper {

  /**
   * Drops the dragged clip into the text view at the drop position, inside a single batch edit.
   *
   * @param event DragEvent from onDrag callback
   * @param tv target TextView
   * @param activity activity that requests the drag and drop permissions
   * @return always true
   */
  public static boolean dropOnTextView(@NonNull DragEvent event, @NonNull TextView tv,
      @NonNull Activity activity) {
    // Requested before reading the clip, so content URIs it carries can be opened.
    activity.requestDragAndDropPermissions(event);
    // Offset is taken from the drop point; the cursor is moved there so the content lands where it
    // was dropped.
    final var draggedOffset = tv.getOffsetForPosition(event.getX(), event.getY());
    // Groups the cursor move and the insert; finally ends the batch even if the insert throws.
    tv.beginBatchEdit();

    try {
      Selection.setSelection((Spannable)tv.getText(), draggedOffset);
      ClipData clip = event.getClipData();
      // The builder picks the platform ContentInfo on API 31+ and the compat form below it;
      // source 3 is a drag and drop.
      androidx.core.view.ContentInfoCompat.Builder builder = new androidx.core.view.ContentInfoCompat.Builder(clip, 3);

      androidx.core.view.ViewCompat.performReceiveContent(tv, builder.build());
    } finally {
      tv.endBatchEdit();
    }
    // Always true, so the drop is reported as handled.
    return true;
  }

  /**
   * Same as dropOnTextView, but with no cursor placement and no batch edit.
   */
  public static boolean dropOnView(
      @NonNull DragEvent event,
      @NonNull View view,
      @NonNull Activity activity) {
    activity.requestDragAndDropPermissions(event);
    ClipData clip = event.getClipData();
    // The builder picks the platform ContentInfo on API 31+ and the compat form below it;
    // source 3 is a drag and drop.
    androidx.core.view.ContentInfoCompat.Builder builder = new androidx.core.view.ContentInfoCompat.Builder(clip, 3);

    androidx.core.view.ViewCompat.performReceiveContent(view, builder.build());

    return true;
  }
}
