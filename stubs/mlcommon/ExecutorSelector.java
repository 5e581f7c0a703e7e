// Stand-in for ML Kit common's internal component: the executor chooser of ML Kit common (not served by a public repository): only the members the project calls.
package mlcommon;

/** Type used to look the component up in the component container. */
public interface ExecutorSelector {
}
