package app.core2

/** A screen that can send the user to the app's permission settings. */
interface PermissionSettingsHost
