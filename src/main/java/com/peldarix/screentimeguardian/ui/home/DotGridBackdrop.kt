/*
 * Fills the whole draw area with circles of one colour laid on a square grid.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * Subtle dot-grid backdrop drawer: small dots at a 24dp pitch, drawn behind the content.
 */
internal class DotGridBackdrop(private val dotColor: Color) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        with(drawBehind) {
            val spacing = 24.dp.toPx()
            val radius = 1.5.dp.toPx()
            // Starting half a pitch in keeps the grid off the edges. At density 2 the spacing is
            // 48px and the radius 3px, with the first dot at 24px. A 100px-wide area gets columns
            // at 24 and 72, because 120 is past the edge.
            var x = spacing / 2
            while (x < drawBehind.size.width) {
                var y = spacing / 2
                while (y < drawBehind.size.height) {
                    drawBehind.drawCircle(color = dotColor, radius = radius, center = Offset(x, y))
                    y += spacing
                }
                x += spacing
            }
        }
    }
}
