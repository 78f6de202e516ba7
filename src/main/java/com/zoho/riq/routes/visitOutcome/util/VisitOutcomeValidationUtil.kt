package com.zoho.riq.routes.visitOutcome.util

import com.zoho.riq.routes.visitOutcome.model.DataType
import com.zoho.riq.routes.visitOutcome.model.FormField
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

/**
 * Utility object for performing various validation checks for Visit Outcome form fields.
 *
 * This object contains methods to verify email, phone numbers, integers, and URLs
 * according to common patterns and preset length or format constraints.
 */
object VisitOutcomeValidationUtil {
    val strictEmailRegex: String = ("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    /**
     * The scheme is optional, so "example.com/path" passes. At least one dotted label is required,
     * and the final label needs two or more word characters.
     */
    val webisteUrlPattern:String = ("^(https?:\\/\\/)?([\\w-]+\\.)+[\\w-]{2,}(\\/\\S*)?$")
    val integerRegex: String = ("^[0-9]+$")

    /**
     * A multiselect value equal to this exact marker is reported as invalid.
     */
    var NONE_VAL:String = "-"+ RIQStringsConstants.instance.NONE+"-"

    /**
     * Validates the input value for a form field based on its data type.
     *
     * This method ensures that the checks on the input type like Email, Number, Picklist, etc..
     * Return `false` if the input is valid or empty; `true` if it is invalid based on the field's type.
     *
     * @param field The [FormField] containing metadata such as [DataType] and max length.
     * @param value The user input string to be validated.
     * @return `true` if the value violates the rules for the specified [DataType]; `false` otherwise.
     */
    fun validateFieldValue(field: FormField, value: String): Boolean {
        RouteIQLogger.log(0,"RIQ_FLOW_LOGS", "Validating field of type: ${field.dataType} with value: '$value'")
        return when (field.dataType) {
            DataType.EMAIL -> value.isNotEmpty() && !value.matches(strictEmailRegex.toRegex())
            // Optional leading "+", then digits, hyphens and spaces, up to maxLength characters.
            // maxLength must be at least 1 for the quantifier to compile.
            DataType.PHONE -> value.isNotEmpty() && !value.matches("^\\+?[0-9\\- ]{1,${field.maxLength}}$".toRegex())
            // Values Long can parse, such as "-5", pass, and so do digit-only strings too long for
            // Long.
            DataType.INTEGER,DataType.BIGINT -> value.isNotEmpty() && value.toLongOrNull() == null && !value.matches(integerRegex.toRegex())
            DataType.DOUBLE,DataType.CURRENCY -> value.isNotEmpty() && value.toDoubleOrNull() == null
            DataType.WEBSITE -> value.isNotEmpty() && !value.matches(webisteUrlPattern.toRegex())
            DataType.PICKLIST -> value.isNotEmpty() && value == ""
            // An empty selection list ("[]") is accepted as valid.
            DataType.MULTISELECTPICKLIST -> if (value.isNotEmpty() && value == "[]") false else (value.isNotEmpty() && value == NONE_VAL)
            DataType.BOOLEAN -> {
                RouteIQLogger.log(0,"RIQ_FLOW_LOGS", "Validating BOOLEAN field in visitvalidation file :  with value -> $value")
                // Only lowercase "true" and "false" are accepted, so "True" is invalid.
                value.isNotEmpty() && ((value != "true") && (value != "false"))
            }
            else -> false // Text, Textarea, etc. don't have their own format restrictions.
        }
    }
}
