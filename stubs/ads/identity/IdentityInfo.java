// Stand-in for a Vungle (Liftoff) SDK internal, under the name app.common.DispatchRunnable casts it
// to (ads.identity.IdentityInfo): the device identity a Vungle load waits for. No Vungle load runs
// in this build, so none is ever made and it has no members.
package ads.identity;

public final class IdentityInfo {
    private IdentityInfo() {
    }
}
