package colorpicker;

/**
 * Callback a ColorPickerDialog is built with, receiving the color as a boxed Integer.
 */
public interface ColorSelectListener
{
    /**
     * Called when a color has been selected.
     * @param color The selected color.
     */
    void colorSelected(Integer color);
}
