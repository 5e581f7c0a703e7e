// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

/**
 * The app-wide mapper that the data binding compiler would generate: it merges the mappers of the
 * app's modules. They are found by name, so one that is not in the build is skipped.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Mappers the app's modules declare: the app module's (its layouts, to app.databinding
     * bindings) and com.zalratec.office's. A class that is not a DataBinderMapper is skipped.
     */
    private static final String[] MODULE_MAPPERS = {
            "com.synedor.documentreader.wordoffice.DataBinderMapperImpl",
            "com.zalratec.office.DataBinderMapperImpl"};

    DataBinderMapperImpl() {
        for (String name : MODULE_MAPPERS) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                // A module that is not part of this build has no layouts to bind.
            }
        }
    }
}
