package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0, the chat sheet's stream update for the answer bubble at argument. The int-and-text
 * form's match-replacement role (kind 1, TranslationTextPolicy.replaceMatch on a text.TextMatch) was
 * dropped: nothing constructs it and neither the policy step nor the match class exists.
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
                DocumentChatBottomSheet.postStreamUpdate((DocumentChatBottomSheet) this.target, this.argument, (AiOfficeChatUpdate) value);
                return kotlin.Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
