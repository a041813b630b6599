package model

import androidx.compose.ui.layout.Placeable

/**
 * One row of a FlowRow while it is measured: its children, its width so far and its height.
 */
class FlowRowLine(
    val placeables: MutableList<Placeable>,
    var width: Int,
    var height: Int
)
