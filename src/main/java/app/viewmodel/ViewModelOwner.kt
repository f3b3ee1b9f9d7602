package app.viewmodel

/** A screen that holds view models. */
interface ViewModelOwner
