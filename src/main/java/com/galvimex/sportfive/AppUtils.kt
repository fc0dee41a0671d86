/*
 * Drops postponed matches without a definite time, then keeps at most limit matches.
 */
package com.galvimex.sportfive

import com.galvimex.andsportfive.bo.match.Match

object AppUtils {

    /**
     * Filtering runs before take, so postponed, time-indefinite matches never use up the limit.
     */
    @JvmStatic
    fun filterPostPonedMatches(matches: List<Match>, limit: Int): List<Match> {
        return matches
            .filterNot { it.isPostponed && !it.isTimeDefinite }
            .take(limit)
    }
}
