package com.tormeren.gameshell.common

/** The settings handed to the SDK setup: [isDebug] is on in the test environment. */
class SdkConfig(val isDebug: Boolean)
