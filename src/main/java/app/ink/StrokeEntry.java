/*
 * Records one finished annotation awaiting save, with its page, revision and the flags finishSave
 * reads under this entry's lock so it acts once.
 */
package app.ink;

import annotation.DraftAnnotation;

public final class StrokeEntry {
	public final long id;
	public final int pageIndex;
	public final long revision;
	public Boolean erased;
	public boolean added;
	public boolean synced;
	public boolean deleted;
	public boolean dirty;
	public DraftAnnotation annotation;

	public StrokeEntry(long id, int pageIndex, long revision, DraftAnnotation annotation) {
		this.id = id;
		this.pageIndex = pageIndex;
		this.revision = revision;
		this.annotation = annotation;
	}
}
