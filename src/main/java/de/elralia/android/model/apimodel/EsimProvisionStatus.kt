/*
 * Lists eSIM provisioning stages, each paired with its uppercase wire string.
 */
package de.elralia.android.model.apimodel

enum class EsimProvisionStatus (val value: String) {
    ReadyForDownload("READY_FOR_DOWNLOAD"),
    DownloadInProgress("DOWNLOAD_IN_PROGRESS"),
    InProgress("IN_PROGRESS"),
    Installed("INSTALLED")
}
