/*
 * Refreshes the detect-feature sections from activeOption: each value from 1 to 4 updates one
 * section, and any other value updates all four.
 */
package camerasettings

fun DetectFeatureFragment.updateGroupUi()
{
    when(activeOption)
    {
        1 -> {
            updateCryDetect()
        }
        2 -> {
            updateCrossDetect()
        }
        3 -> {
            updateSensorInfo(true)
        }
        4 -> {
            updateNoiseDetect(true)
        }
        else -> {
            updateCryDetect()
            updateCrossDetect()
            updateSensorInfo(true)
            updateNoiseDetect(true)
        }
    }
}
