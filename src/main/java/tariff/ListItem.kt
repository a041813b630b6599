package tariff

/**
 * An entry of the service list (ServiceFragment). The list and its DelegateAdapter hold items of
 * any type; each delegate claims the rows of its own view model class (ServiceTopicVM,
 * ServiceQuestionVM, ...).
 */
typealias ListItem = Any
