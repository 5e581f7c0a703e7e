// Stand-in for a Vungle (Liftoff) SDK internal, under the name app.common.DispatchRunnable casts it
// to (events.AdEvent): one lifecycle event of a Vungle ad. No Vungle ad exists in this build, so
// none is ever made and it has no members.
package events;

public final class AdEvent {
    private AdEvent() {
    }
}
