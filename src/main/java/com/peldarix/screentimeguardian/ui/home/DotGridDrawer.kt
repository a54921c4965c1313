/*
 * Draw callback that covers the whole canvas with small dots of dotColor laid out on a square
 * grid.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/** Draws a grid of small dots behind the content. */
internal class DotGridDrawer(
    private val dotColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // At density 2 the gap is 48 px, so a 100 px wide canvas gets dot columns at 24 and 72
            // px.
            val gap = 24.dp.toPx()
            var x = gap / 2f
            while (x < size.width) {
                // Each column starts again at the top offset.
                var y = gap / 2f
                while (y < size.height) {
                    drawCircle(
                        color = dotColor,
                        radius = 1.5.dp.toPx(),
                        center = Offset(x, y),
                    )
                    y += gap
                }
                x += gap
            }
        }
    }
}
