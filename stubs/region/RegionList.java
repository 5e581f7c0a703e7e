// Stand-in for the Mintegral AdMob mediation adapter's load configuration: no ads are served.
package region;

/** What the adapter is handed, besides the AdMob callback, to load an ad. */
public class RegionList {
}
