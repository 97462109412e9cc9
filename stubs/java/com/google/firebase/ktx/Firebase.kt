// Stand-in for com.google.firebase.ktx.Firebase (com.google.firebase:firebase-common-ktx): the receiver of
// the Firebase Kotlin extensions (here only remoteConfig) used with the stand-ins in this folder.
package com.google.firebase.ktx

object Firebase
