// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

/** Supplies binding adapters to generated bindings; the app defines none, so it has no members. */
public interface DataBindingComponent {
}
