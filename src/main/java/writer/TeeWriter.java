/*
 * Forwards each event and character write to a target writer and mirrors it into an
 * EventBufferWriter recorder, which keeps the output as a recorded event stream. Mirrored methods
 * call the target before the recorder, so an exception from the target leaves the recorder
 * unchanged for that call.
 */
package writer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import io.filter.TeeReader;
import event.EventType;

public final class TeeWriter extends EventWriter {
	public final EventWriter target;
	public final EventBufferWriter recorder;

	public TeeWriter(EventWriter target, EventBufferWriter recorder) {
		if (target == null)
			throw new NullPointerException();
		this.target = target;
		this.recorder = recorder;
	}

	@Override
	public final void writeEvent(EventType event) {
		target.writeEvent(event);
		recorder.writeEvent(event);
	}

	@Override
	public final Writer append(char c) throws IOException {
		appendChar(c);
		return this;
	}

	@Override
	public final void close() throws IOException {
		// Only the target is closed; the recorder's last event stays unsealed until flush or
		// another finishEvent call.
		target.close();
	}

	@Override
	public final void flush() throws IOException {
		target.flush();
		// Seals the recorder's current event so that its value length and counts are recorded.
		recorder.finishEvent();
	}

	@Override
	public final EventWriter appendChar(char c) throws IOException {
		target.appendChar(c);
		// The recorder goes through write(int), which checks that the current event takes a value
		// and grows its buffer.
		recorder.write(c);
		return this;
	}

	@Override
	public final EventWriter appendSequence(CharSequence chars) throws IOException {
		target.appendSequence(chars);
		recorder.appendSequence(chars);
		return this;
	}

	@Override
	public final EventWriter appendRange(CharSequence chars, int start, int end) throws IOException {
		target.appendRange(chars, start, end);
		recorder.writeChars(chars, start, end);
		return this;
	}

	@Override
	public final EventType getEvent() {
		// The event is taken from the target, not the recorder.
		return target.getEvent();
	}

	@Override
	public final int transfer(Reader source) throws IOException {
		// The target reads through a TeeReader built over the source and the recorder, instead of
		// the recorder being written here directly.
		TeeReader recording = new TeeReader(source, recorder);
		return target.transfer(recording);
	}

	@Override
	public final void write(int c) {
		target.write(c);
		recorder.write(c);
	}

	@Override
	public final Writer append(CharSequence chars) throws IOException {
		appendSequence(chars);
		return this;
	}

	@Override
	public final Writer append(CharSequence chars, int start, int end) throws IOException {
		appendRange(chars, start, end);
		return this;
	}

	@Override
	public final void write(char[] chars) throws IOException {
		target.write(chars);
		recorder.write(chars);
	}

	@Override
	public final void write(char[] chars, int start, int length) throws IOException {
		target.write(chars, start, length);
		recorder.write(chars, start, length);
	}

	@Override
	public final void write(String chars) {
		target.write(chars);
		recorder.write(chars);
	}

	@Override
	public final void write(String chars, int start, int length) throws IOException {
		target.write(chars, start, length);
		recorder.write(chars, start, length);
	}
}
