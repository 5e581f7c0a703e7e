package event;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The events of the streaming XML model used by the document converters. An event with a value
 * ({@link #hasValue}: a name, an attribute value, text ...) is followed in the stream by its
 * characters. Readers and writers check the order with {@link #followers}.
 *
 * <p>The order of the constants is relied on (e.g. ordinal 7 is START_ELEMENT, 10
 * ATTRIBUTE_NAME); don't reorder them.
 */
public enum EventType {
    START_DOCUMENT(false),
    END_DOCUMENT(false),
    PROCESSING_INSTRUCTION_TARGET(true),
    PROCESSING_INSTRUCTION_DATA(true),
    COMMENT(true),
    CDATA(true),
    CHARACTERS(true),
    START_ELEMENT(true),
    END_EMPTY_ELEMENT(false),
    END_ELEMENT(true),
    ATTRIBUTE_NAME(true),
    ATTRIBUTE_VALUE(true),
    END_ATTRIBUTE_LIST(false);

    /** True when the event carries characters (its name or text). */
    public final boolean hasValue;
    /** True when text follows the event, so a reader may read it right after; same as hasValue. */
    public final boolean leadsToText;
    /** True when the event's value is text the reader can take; same as hasValue. */
    public final boolean isText;
    /** The events that may come right after this one. */
    public Set<EventType> followers;

    EventType(boolean hasValue) {
        this.hasValue = hasValue;
        this.leadsToText = hasValue;
        this.isText = hasValue;
    }

    static {
        // What may come in element content (and at the top level of the document).
        EnumSet<EventType> content = EnumSet.of(PROCESSING_INSTRUCTION_TARGET, COMMENT, CDATA,
                CHARACTERS, START_ELEMENT, END_ELEMENT, END_DOCUMENT);
        START_DOCUMENT.followers = Collections.unmodifiableSet(content);
        END_DOCUMENT.followers = Collections.unmodifiableSet(EnumSet.noneOf(EventType.class));
        PROCESSING_INSTRUCTION_TARGET.followers = Collections.unmodifiableSet(EnumSet.of(PROCESSING_INSTRUCTION_DATA));
        PROCESSING_INSTRUCTION_DATA.followers = Collections.unmodifiableSet(content);
        COMMENT.followers = Collections.unmodifiableSet(content);
        CDATA.followers = Collections.unmodifiableSet(content);
        CHARACTERS.followers = Collections.unmodifiableSet(content);
        EnumSet<EventType> attributes = EnumSet.of(ATTRIBUTE_NAME, END_ATTRIBUTE_LIST, END_EMPTY_ELEMENT);
        START_ELEMENT.followers = Collections.unmodifiableSet(attributes);
        ATTRIBUTE_NAME.followers = Collections.unmodifiableSet(EnumSet.of(ATTRIBUTE_VALUE));
        ATTRIBUTE_VALUE.followers = Collections.unmodifiableSet(attributes);
        END_ATTRIBUTE_LIST.followers = Collections.unmodifiableSet(content);
        END_EMPTY_ELEMENT.followers = Collections.unmodifiableSet(content);
        END_ELEMENT.followers = Collections.unmodifiableSet(content);
    }
}
