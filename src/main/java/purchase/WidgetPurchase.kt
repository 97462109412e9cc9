package purchase

/**
 * The purchase widget row. It carries no data; its holder only offers the plan purchase.
 */
class WidgetPurchase
