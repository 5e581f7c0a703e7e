// Stand-in for a Vungle (Liftoff) SDK internal, under the name app.common.DispatchRunnable casts it
// to (app.pool.ResultCallback): a callback waiting for Vungle's device platform info. No Vungle
// request ever waits for it in this build, so it has no members.
package app.pool;

public interface ResultCallback {
}
