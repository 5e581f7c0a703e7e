// Stand-in for Firebase common (com.google.firebase.Firebase): the Kotlin entry object.
package com.google.firebase

/** Receiver of the Kotlin extension properties, e.g. `Firebase.analytics`. */
object Firebase
