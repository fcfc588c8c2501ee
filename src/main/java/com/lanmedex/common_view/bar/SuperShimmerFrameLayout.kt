/*
 * A shimmer container configured at inflation with an alpha highlight shimmer whose base alpha is
 * 0.65, and tagged with a fixed string.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.util.AttributeSet

import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout

class SuperShimmerFrameLayout : ShimmerFrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        tag = "shimmerFrameLayout"

        val shimmerBuilder = Shimmer.AlphaHighlightBuilder()
            .setBaseAlpha(0.65f)

        setShimmer(shimmerBuilder.build())
    }
}
