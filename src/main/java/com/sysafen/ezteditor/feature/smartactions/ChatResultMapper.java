package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;
import text.TextMatch;

/**
 * kind is fixed by the constructor. The sheet-and-int form gives 0, a chat stream update. The
 * int-and-text form gives 1, a match replacement inside that text. The type of target follows
 * kind.
 */
public final class ChatResultMapper implements Function1 {
    public final int argument;
    public final int kind;
    public final Object target;

    public ChatResultMapper(DocumentChatBottomSheet documentChatBottomSheet, int argument) {
        this.kind = 0;
        this.target = documentChatBottomSheet;
        this.argument = argument;
    }

    @Override // functions.UnaryFunction
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return DocumentChatBottomSheet$ask$1$result$1.postStreamUpdate((DocumentChatBottomSheet) this.target, this.argument, (AiOfficeChatUpdate) value);
            default:
                return TranslationTextPolicy.replaceMatch(this.argument, (String) this.target, (TextMatch) value);
        }
    }

    public ChatResultMapper(int argument, String text) {
        this.kind = 1;
        this.argument = argument;
        this.target = text;
    }
}
