// Stand-in for an obfuscated internal of the app's copy of AndroidX Fragment (d_2): the animation
// info of one operation of its special-effects controller.
package androidx.fragment.app;

public class d_2 {
    /** The effect this animation belongs to. */
    public final Effect c;

    public d_2(Effect c) {
        this.c = c;
    }

    /** A special effect; a_5 hears when one of its animations is done. */
    public static class Effect {
        public final Completion a_5;

        public Effect(Completion a_5) {
            this.a_5 = a_5;
        }
    }

    /** Told that the animation [info] has ended, so its operation can complete. */
    public interface Completion {
        void c(d_2 info);
    }
}
