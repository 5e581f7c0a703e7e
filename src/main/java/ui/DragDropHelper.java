package ui;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.pdf.storage.TaggedHolder;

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
      androidx.core.view.c_2 builder;
      // Below API 31 a different builder is used; both receive the clip and the value 3.
      if (Build.VERSION.SDK_INT < 31) {
        androidx.core.view.d_2 legacyBuilder = new androidx.core.view.d_2();
        builder = legacyBuilder;

        legacyBuilder.b = clip;
        legacyBuilder.c = 3;
      } else {
        builder = new TaggedHolder(clip, 3);
      }

      androidx.core.view.w0_2.j(tv, builder.build());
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
    androidx.core.view.c_2 builder;
    if (Build.VERSION.SDK_INT < 31) {
      androidx.core.view.d_2 legacyBuilder = new androidx.core.view.d_2();
      builder = legacyBuilder;

      legacyBuilder.b = clip;
      legacyBuilder.c = 3;
    } else {
      builder = new TaggedHolder(clip, 3);
    }

    androidx.core.view.w0_2.j(view, builder.build());

    return true;
  }
}
