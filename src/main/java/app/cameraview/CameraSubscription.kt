package app.cameraview

import app.camerasettings.plans.FreePlanUtils
import com.teltavio.lollipop.provider.LollipopContent

/**
 * Subscribed means the camera's v2 save plan is active.
 */
fun LollipopContent.BabyCamera.isSubscribed(): Boolean = isSavePlanV2Active

/**
 * In trial means the camera's free plan has not expired yet.
 */
fun LollipopContent.BabyCamera.isInTrial(): Boolean = FreePlanUtils.isFreePlanValid(mFreePlan ?: "")
