// Stand-in for the Vungle (Liftoff) SDK's network call type, under the name app.common.DispatchTask
// imports it by (app.load.LoadCall). No Vungle request is ever made in this build, so no call exists
// and it has no members.
package app.load;

/** A network call of the Vungle SDK. */
public interface LoadCall {
}
