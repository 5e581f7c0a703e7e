/*
 * Records a stream of events into flat parallel arrays: each event's kind ordinal and value index,
 * and, for events with values, a start offset and length into one shared char buffer. writeEvent
 * opens an event, and the write and append methods add its value characters. finishEvent seals the
 * event by recording the length and advancing the counters; the next writeEvent, flush and close
 * all run it. Once an event is sealed, no more characters are accepted until another event is
 * opened.
 */
package writer;

import java.io.Writer;

import event.EventType;
import event.EventWriterException;
import util.ArrayResizer;

public final class EventBufferWriter extends EventWriter {
	/**
	 * eventKinds stores ordinals, which index this array back to EventType constants.
	 */
	public static final EventType[] allEvents = EventType.values();
	public int eventCount;
	public int valueCount;
	public int charCount;
	public EventType lastEvent;
	public boolean valueWritten;
	public final double growthFactor;
	public final double loadFactor;
	public int[] eventKinds;
	public int[] eventValueIndexes;
	public int[] valueCharStarts;
	public int[] valueLengths;
	public char[] chars;

	public EventBufferWriter() {
		growthFactor = 6;
		loadFactor = 0.9;
		eventKinds = new int[10];
		eventValueIndexes = new int[10];
		// With growth factor 6 and load factor 0.9, the value arrays start at 60 slots and the
		// char buffer at 54.
		valueCharStarts = new int[(int) (10 * growthFactor)];
		valueLengths = new int[(int) (10 * growthFactor)];
		chars = new char[(int) (valueCharStarts.length * loadFactor)];
	}

	@Override
	public final void writeEvent(EventType event) {
		if (event == null)
			throw new NullPointerException();
		if (event == EventType.END_DOCUMENT)
			throw new EventWriterException("cannot write event (" + event + ")");
		EventType currentEvent = lastEvent;
		if (currentEvent != null && !currentEvent.followers.contains(event))
			throw new EventWriterException("given event (" + event + ") cannot follow last event (" + currentEvent + ")");

		// Seals the previous event first, so eventCount holds its final value and the new event
		// lands in the next slot. For example, after event A with value "ab", this records length
		// 2 for value 0 and moves eventCount and valueCount to 1.
		finishEvent();

		int eventCount = this.eventCount;
		int requiredCapacity = eventCount + 1;
		eventKinds = (int[]) ArrayResizer.resize(requiredCapacity, eventKinds);
		eventValueIndexes = (int[]) ArrayResizer.resize(requiredCapacity, eventValueIndexes);
		eventKinds[eventCount] = event.ordinal();
		// Events without a value get -1 here and take no slot in the value arrays.
		eventValueIndexes[eventCount] = event.hasValue ? valueCount : -1;
		if (event.hasValue) {
			int valueCount = this.valueCount;
			// For example, eventCount 3 and valueCount 2 ask for max(3, 18) = 18 slots.
			int requiredValueCapacity = Math.max(valueCount + 1, (int) (eventCount * growthFactor));
			valueCharStarts = (int[]) ArrayResizer.resize(requiredValueCapacity, valueCharStarts);
			valueLengths = (int[]) ArrayResizer.resize(requiredValueCapacity, valueLengths);
			valueCharStarts[valueCount] = charCount;
		}
		lastEvent = event;
		// Reopens the new event for value characters.
		valueWritten = false;
	}

	public final void writeChars(CharSequence chars, int start, int end) {
		int count = end - start;
		ensureCapacity(count);
		char[] thisChars = this.chars;
		for (int i = 0; i < count; i++)
			thisChars[charCount + i] = chars.charAt(start + i);
		charCount += count;
	}

	public final void ensureCapacity(int count) {
		EventType currentEvent = lastEvent;
		if (currentEvent == null)
			throw new EventWriterException("no current event");
		if (!currentEvent.hasValue)
			throw new EventWriterException("current event has no value");
		// Rejects characters once finishEvent has sealed the current event, including after flush
		// or close.
		if (valueWritten)
			throw new EventWriterException("value is already written");

		int charCount = this.charCount;
		int valueCount = this.valueCount;
		// For example, charCount 10, count 5 and valueCount 40 ask for max(15, 36) = 36 chars.
		int requiredCapacity = Math.max(charCount + count, (int) (valueCount * loadFactor));
		chars = (char[]) ArrayResizer.resize(requiredCapacity, chars);
	}

	public final void finishEvent() {
		// finishes writing of last event, recording the length of its value
		EventType event = lastEvent;
		// Returning when valueWritten is set makes repeated calls harmless; without it, the counts
		// would advance twice for one event.
		if (event == null || valueWritten) {
			return;
		}
		if (event.hasValue) {
			valueLengths[valueCount] = charCount - valueCharStarts[valueCount];
			valueCount++;
		}
		eventCount++;
		valueWritten = true;
	}

	@Override
	public final Writer append(CharSequence chars, int start, int end) {
		writeChars(chars, start, end);
		return this;
	}

	@Override
	public final void close() {
		finishEvent();
	}

	@Override
	public final void flush() {
		finishEvent();
	}

	@Override
	public final EventWriter appendChar(char c) {
		write(c);
		return this;
	}

	@Override
	public final EventWriter appendSequence(CharSequence chars) {
		writeChars(chars, 0, chars.length());
		return this;
	}

	@Override
	public final EventWriter appendRange(CharSequence chars, int start, int end) {
		writeChars(chars, start, end);
		return this;
	}

	@Override
	public final EventType getEvent() {
		return lastEvent;
	}

	@Override
	public final void write(int c) {
		ensureCapacity(1);
		chars[charCount++] = (char) c;
	}

	@Override
	public final Writer append(char c) {
		write(c);
		return this;
	}

	@Override
	public final void write(char[] chars) {
		write(chars, 0, chars.length);
	}

	@Override
	public final Writer append(CharSequence chars) {
		writeChars(chars, 0, chars.length());
		return this;
	}

	@Override
	public final void write(char[] chars, int start, int count) {
		ensureCapacity(count);
		System.arraycopy(chars, start, this.chars, this.charCount, count);
		this.charCount += count;
	}

	@Override
	public final void write(String chars) {
		write(chars, 0, chars.length());
	}

	@Override
	public final void write(String chars, int start, int count) {
		ensureCapacity(count);
		chars.getChars(start, start + count, this.chars, this.charCount);
		this.charCount += count;
	}


}
