package app.function

/** A callback without arguments or result, such as "reload the customer data". */
typealias NoArgFunction = () -> Unit
