// Stand-in for the Firebase Kotlin extensions' entry object (com.google.firebase:firebase-common-ktx is
// not served here): the receiver that the app reaches Firebase services through (Firebase.analytics).
package com.google.firebase.ktx

object Firebase
