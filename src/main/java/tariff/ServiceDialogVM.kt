package tariff

/**
 * A service row that shows a dialog: label is the row's text, headline, copy and buttonMain fill
 * the dialog.
 */
class ServiceDialogVM(
    val label: String?,
    val headline: String?,
    val copy: String?,
    val buttonMain: String?
)
