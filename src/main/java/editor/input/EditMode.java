package editor.input;

/**
 * Tool of the direct PDF content editor. EditText, the default, selects and edits the text and
 * image blocks already on the page; InsertText and InsertImage place a new text box or image at the
 * next tap, after which the editor goes back to EditText.
 */
public enum EditMode {
    EditText,
    InsertText,
    InsertImage
}
