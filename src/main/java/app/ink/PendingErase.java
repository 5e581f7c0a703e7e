/*
 * Carries one submitted erase, with its stroke, the controller version, and flags finishErase
 * checks.
 */
package app.ink;

import annotation.PageSize;

public final class PendingErase {
	public final PageSize stroke;
	public final long version;
	public boolean ready;
	public Object result;
	public boolean started;
	public boolean done;

	public PendingErase(PageSize stroke, long version) {
		this.stroke = stroke;
		this.version = version;
	}
}
