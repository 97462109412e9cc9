/*
 * A function object that hands a new face list to the fragment's adapter, and does nothing while
 * that adapter is null.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.SelectFaceFragment

class FaceListUpdater(private val fragment: SelectFaceFragment) :
    Function1<List<DetectedFace>, Unit> {
    override operator fun invoke(faces: List<DetectedFace>) {
        fragment.adapter?.submitList(faces)
    }
}
