// Stand-in for ML Kit's text recognizer internal component: the recognizer's task queue (not served by a public repository): only the members the project calls.
package recognition;

/** Type used to look the component up in the component container; no recognizer runs here. */
public interface TaskRunner {
}
