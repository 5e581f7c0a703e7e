/*
 * Broadcasts every event, character write, flush and close to a fixed array of event writers in
 * array order, and reports the current event from the first writer only.
 */
package writer;

import java.io.IOException;
import java.util.Iterator;

import collection.ArrayIterator;
import event.EventType;

public final class CompositeWriter extends EventWriter implements Iterable<EventWriter> {
	public final EventWriter[] writers;

	/**
	 * Copies the caller's array, so later changes to that array do not alter the set of targets;
	 * an empty array is rejected because getEvent reads element 0.
	 */
	public CompositeWriter(EventWriter[] writers) {
		int count = writers.length;
		if (count == 0)
			throw new IllegalArgumentException("empty array");
		this.writers = new EventWriter[count];
		System.arraycopy(writers, 0, this.writers, 0, count);
	}

	@Override
	public final void writeEvent(EventType event) {
		for (int i = 0; i < writers.length; i++)
			writers[i].writeEvent(event);
	}

	@Override
	public final void close() throws IOException {
		for (int i = 0; i < writers.length; i++)
			writers[i].close();
	}

	@Override
	public final void flush() throws IOException {
		for (int i = 0; i < writers.length; i++)
			writers[i].flush();
	}

	@Override
	public final Iterator<EventWriter> iterator() {
		// The iterator walks the internal copy, not the array given to the constructor.
		return new ArrayIterator<EventWriter>(writers);
	}

	@Override
	public final EventType getEvent() {
		return writers[0].getEvent();
	}

	@Override
	public final void write(int c) {
		for (int i = 0; i < writers.length; i++)
			writers[i].write(c);
	}

	@Override
	public final void write(char[] chars, int start, int count) throws IOException {
		for (int i = 0; i < writers.length; i++)
			writers[i].write(chars, start, count);
	}
}
