package app.camerasettings.plans

/** The plans a care-page card can describe. */
enum class PlanLevel { BREATH_CARE, ULTRA_CARE, ULTRA_PRO, ELITE_PRO }

/** Picks the page that fills a care-page card with the features of one plan. */
object PlanContent {
    fun create(fragment: CarePageFragment, level: PlanLevel): PlanTabBase = when (level) {
        PlanLevel.BREATH_CARE -> CareTierFeaturePage(fragment, 0)
        PlanLevel.ULTRA_CARE -> UltraCarePlanPresenter(fragment)
        PlanLevel.ULTRA_PRO -> CareTierFeaturePage(fragment, 1)
        PlanLevel.ELITE_PRO -> ElitePlanFeaturePage(fragment)
    }
}
