// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class that makes the data binding compiler run; carries no data. */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface BindingBuildInfo {
}
