/*
 * Maps the role strings sent by the server to enum constants that also carry a display string
 * resource.
 */
package com.teltavio.lollipop.data

import com.teltavio.lollipop.R

enum class FamilyRole(val stringResId: Int, val serverRole: String) {
    UNKNOWN(-1, ""),
    MOM(R.string.mom, "mom"),
    DAD(R.string.dad, "dad"),
    GRANDPA(R.string.grandpa, "grandpa"),
    GRANDMA(R.string.grandma, "grandma");

    companion object {
        /**
         * Matching is exact and case-sensitive. "" gives UNKNOWN and "mom" gives MOM, while "Mom"
         * or any unlisted string throws.
         */
        fun fromServerRole(serverRole: String): FamilyRole {
            return when (serverRole) {
                "" -> UNKNOWN
                MOM.serverRole -> MOM
                DAD.serverRole -> DAD
                GRANDPA.serverRole -> GRANDPA
                GRANDMA.serverRole -> GRANDMA
                else -> throw Exception("Not expected value!!")
            }
        }
    }
}
