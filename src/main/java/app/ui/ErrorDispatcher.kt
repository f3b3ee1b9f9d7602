package app.ui

/** A screen whose errors app.error.ErrorHandler shows: a BaseActivity or a BaseFragment. */
interface ErrorDispatcher
