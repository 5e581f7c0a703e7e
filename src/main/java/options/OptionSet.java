package options;

import java.util.Set;

/** Something that declares a set of options (for example the option keys it reads). */
public interface OptionSet {
    /** The declared options; empty when there are none. */
    Set<?> getOptions();
}
