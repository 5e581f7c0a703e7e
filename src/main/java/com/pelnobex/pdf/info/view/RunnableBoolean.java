package com.pelnobex.pdf.info.view;

/** A step that is told a yes/no answer: whether the user confirmed or switched an option on. */
public interface RunnableBoolean {
    void run(boolean value);
}
