/*
 * Wraps child composables into rows. The measure policy measures each child once and packs
 * children greedily into FlowRowLine entries that fit the maximum width. It then places the lines
 * top to bottom with the given spacings. Each line's placeables, width and height are filled while
 * packing and read back while placing.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import model.FlowRowLine
import kotlin.math.max

/**
 * Lays out its children in rows, starting a new row whenever the next child
 * no longer fits into the available width.
 */
@Composable
fun FlowRow(
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    verticalSpacing: Dp = 0.dp,
    horizontalSpacing: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // Keyed on spacing and alignment, so the policy is rebuilt only when one of them changes.
    val measurePolicy = remember(horizontalSpacing, verticalSpacing, horizontal) {
        MeasurePolicy { items, constraints ->
            val horizontalSpacingPx = horizontalSpacing.roundToPx()
            val verticalSpacingPx = verticalSpacing.roundToPx()
            val lines = mutableListOf<FlowRowLine>()
            // Dropping minWidth lets children be narrower than the row's minimum, while maxWidth
            // still caps each child.
            val itemConstraints = constraints.copy(minWidth = 0)
            for (item in items) {
                val current = lines.lastOrNull()
                val placeable = item.measure(itemConstraints)
                // A child joins the current line only if it fits after one spacing gap, and the
                // first child always opens a line. With maxWidth 100, spacing 8 and widths 40, 40,
                // 30, the first line grows to 88; then 88 + 8 + 30 = 126 exceeds 100, so 30 starts
                // a new line.
                if (current != null && current.width + horizontalSpacingPx + placeable.width <= constraints.maxWidth) {
                    current.placeables.add(placeable)
                    current.width += placeable.width + horizontalSpacingPx
                    current.height = max(current.height, placeable.height)
                } else {
                    lines += FlowRowLine(mutableListOf(placeable), placeable.width, placeable.height)
                }
            }
            val width = lines.maxOfOrNull { it.width } ?: 0
            // Gaps lie only between lines: heights 10, 20, 10 with spacing 4 give 48. With no
            // children the negative gap term is clamped, so the height is 0.
            val height = lines.sumOf { it.height } + ((lines.size - 1) * verticalSpacingPx).coerceAtLeast(0)
            val layoutWidth = width.coerceIn(constraints.minWidth, constraints.maxWidth)

            layout(
                layoutWidth,
                height.coerceIn(constraints.minHeight, constraints.maxHeight),
            ) {
                var y = 0
                for (line in lines) {
                    // The offset is computed per line against the final layout width; width 100
                    // and line width 60 give x 20 when centred.
                    var x = when(horizontal) {
                        Alignment.Start -> 0
                        Alignment.CenterHorizontally -> (layoutWidth - line.width) / 2
                        Alignment.End -> layoutWidth - line.width
                        else -> throw Exception("unsupported alignment")
                    }
                    for (placeable in line.placeables) {
                        placeable.place(x, y)
                        x += placeable.width + horizontalSpacingPx
                    }
                    y += line.height + verticalSpacingPx
                }
            }
        }
    }
    Layout(
        modifier = modifier,
        content = content,
        measurePolicy = measurePolicy,
    )
}
@Composable
@Preview
fun FlowrowPreview(){
    FlowRow(verticalSpacing = 0.dp, horizontalSpacing = 0.dp) {

    }
}
