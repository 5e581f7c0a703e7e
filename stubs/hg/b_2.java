// Stand-in for Firebase platform-info's DefaultUserAgentPublisher (obfuscated as hg.b_2), which
// is not rebuilt here.
package hg;

import java.util.Set;

/** Publishes the user agent made of every registered library version, e.g. "fire-core/20.4.2". */
public class b_2 {
    public final Set<?> libraryVersions;
    public final c_2 registrar;

    public b_2(Set<?> libraryVersions, c_2 registrar) {
        this.libraryVersions = libraryVersions;
        this.registrar = registrar;
    }

    /** The versions joined by spaces, each as "name/version". */
    public String getUserAgent() {
        StringBuilder agent = new StringBuilder();
        for (Object entry : libraryVersions) {
            a_2 version = (a_2) entry;
            if (agent.length() > 0) agent.append(' ');
            agent.append(version.name).append('/').append(version.version);
        }
        for (a_2 version : registrar.versions) {
            if (agent.length() > 0) agent.append(' ');
            agent.append(version.name).append('/').append(version.version);
        }
        return agent.toString();
    }
}
