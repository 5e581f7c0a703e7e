/*
 * Abstract class with no members, state or behaviour of its own.
 */
package app.editor;

abstract public class EditorBase {
}
