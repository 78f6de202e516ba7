/*
 * Declares a module-internal contract for types that report a string value.
 */
package com.zoho.riq.main.interactor

internal interface RecordType {

    fun getValue(): String

}
