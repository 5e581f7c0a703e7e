/*
 * Carries out one form-widget change as a BooleanTask and reports whether it succeeded. Kind 0
 * passes the object id, layer and label to setWidgetValue in one call. Any other kind takes the
 * widget's lock, finds the widget by object id and layer, turns the label into an option index,
 * and writes that index as the widget's choice.
 */
package app.history;

import androidx.lifecycle.h1_2;

import app.pdf.model.PdfWidgetInfo;

/**
 * A form-widget task. Kind 0 sets a widget's value; any other kind selects the option
 * named by {@code label} on a combo or list widget.
 */
public final class ValidateTask implements BooleanTask
{
    public final int             kind;

    public final h1_2 holder;

    public final int       objectId;

    public final int        layer;

    public final String label;

    public ValidateTask (h1_2 holder, int objectId, int layer, String label, int kind)
    {
        this.kind = kind;
        this.holder = holder;
        this.objectId = objectId;
        this.layer = layer;
        this.label = label;
    }

    @Override
    public boolean run ()
    {
        switch (kind)
        {
            case 0:
                return ((PdfFormWidgets) holder.a).setWidgetValue (objectId, layer, label);
            default:
                {
                    PdfFormWidgets widget = (PdfFormWidgets) holder.a;
                    // The lookup and the write happen under the same lock.
                    synchronized (widget.lock)
                    {
                        LookupResult target = widget.findWidget (objectId, layer);
                        if (target == null)
                            return false;

                        PdfWidgetInfo group = target.group;

                        // For options [A, B, C] and label "B", wanted is 1. A label that is not in
                        // the list gives -1, and the task returns false.
                        int wanted = group.options.indexOf (label);
                        if (wanted < 0)
                            return false;
                        // only writable combo (4) or list (5) widgets take a choice
                        boolean choice = !group.readOnly && (group.type == 4 ||
                        group.type == 5);
                        // Because && short-circuits, setFormChoice is reached only when choice is
                        // true. A read-only widget, or one of another type, returns false without
                        // any write.
                        boolean applied = wanted < group.options.size () &&
                                    choice && wanted >= 0
                                    &&
                             widget.core.setFormChoice (objectId, group.index, wanted);
                        return applied;
                    }
                }
        }
    }


}
