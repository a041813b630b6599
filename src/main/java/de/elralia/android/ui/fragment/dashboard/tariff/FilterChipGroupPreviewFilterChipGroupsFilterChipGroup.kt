package de.elralia.android.ui.fragment.dashboard.tariff

import androidx.compose.runtime.Composable

// Composable entry that renders the filter chip group preview.
internal val filterChipGroupPreviewComponent: @Composable () -> Unit = { FilterChipGroupPreview() }
