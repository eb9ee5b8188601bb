package app.activity

/**
 * An error answer from the site or API, or a page that could not be read; the message is shown to the user.
 */
class ApiException(message: String) : Exception(message)
