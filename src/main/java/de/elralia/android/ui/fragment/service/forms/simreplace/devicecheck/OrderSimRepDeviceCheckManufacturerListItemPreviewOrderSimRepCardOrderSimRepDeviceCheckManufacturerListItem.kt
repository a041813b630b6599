package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.runtime.Composable

// Composable content showing the manufacturer list item preview.
private val previewLambda: @Composable () -> Unit = { OrderSimRepDeviceCheckManufacturerListItemPreview() }
