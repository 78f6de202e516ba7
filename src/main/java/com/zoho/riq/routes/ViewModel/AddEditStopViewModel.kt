package com.zoho.riq.routes.ViewModel

/**
 * Private to this file, so other files can declare their own TAG.
 */
private const val TAG = "AddEditStopViewModel"
