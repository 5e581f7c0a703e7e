package kotlinx.coroutines.tasks

/**
 * A small callback object several unrelated callers share, told apart by [kind]; [b] is the
 * object the caller built it for, and the callers that receive it back read [b] to reach that
 * object again: the signature builder's ink listener (kind 9) holds its SignBuilderView, the
 * language list's panel its OptionsPanel, an annotation step run by MultiTask its
 * AnnotationSession.
 *
 * The kinds' callback roles (9: the ink canvas listener of SignBuilderView, 10: the native-ad
 * callback of LanguageActivity, 16: a task-source listener of PdfAnnotationManager) belong to
 * interfaces their callers' parts supply; each is added here with its own branch.
 */
class a_2(
    /** The object this callback was made for, e.g. the SignBuilderView whose strokes it follows. */
    @JvmField val b: Any?,
    /** Which caller's callback this is. */
    @JvmField val kind: Int
)
