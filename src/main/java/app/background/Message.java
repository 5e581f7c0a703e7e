package app.background;

/** Something a background export sends to the screen waiting on it, such as a WrappedResult. */
public abstract class Message {
}
