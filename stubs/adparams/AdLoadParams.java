// Stand-in for the Vungle AdMob mediation adapter's load parameters: no ads are served.
package adparams;

/** What the adapter is handed, besides the AdMob callback, to load an ad. */
public class AdLoadParams {
}
