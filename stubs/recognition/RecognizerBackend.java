// Stand-in for ML Kit's text recognizer internal component: the text recognizer's native backend (not served by a public repository): only the members the project calls.
package recognition;

/** Type used to look the component up in the component container; no recognizer runs here. */
public interface RecognizerBackend {
}
