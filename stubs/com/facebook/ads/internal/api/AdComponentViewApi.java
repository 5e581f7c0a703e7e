// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.api;

/** The SDK side of an ad component view (media view, ad options...). */
public interface AdComponentViewApi {
}
