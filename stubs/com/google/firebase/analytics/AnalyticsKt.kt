// Stand-in for Firebase Analytics KTX (com.google.firebase.analytics.analytics).
package com.google.firebase.analytics

import com.google.firebase.Firebase

/** The default app's analytics (see [FirebaseAnalytics]). */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)
