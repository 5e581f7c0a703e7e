// Stand-in for Firebase Remote Config's RolloutsStateSubscriber (the interop type Crashlytics
// registers to hear of rollout changes). app.ads2.MultiCallback only registers it, so it has no
// members here.
package app.ads2;

public interface RolloutsSubscriber {
}
