/*
 * Mutable holder for one optional VelteNiaDayItem, which is null until set.
 */
package app.ui.portal

import app.veltenia.VelteNiaDayItem

class PortalHolder {
    var item: VelteNiaDayItem? = null
}
