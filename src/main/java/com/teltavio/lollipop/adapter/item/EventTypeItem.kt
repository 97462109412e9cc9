package com.teltavio.lollipop.adapter.item

/**
 * One row of the event type filter: the event type, its icon and label resources, its title and
 * whether it is the selected filter.
 */
class EventTypeItem(val type: Int, val icon: Int, val text: Int, val title: String, var isPressed: Boolean = false)
