/*
 * Builds and runs the visit outcome form for one stop on a route. Form fields come from cached
 * plan settings and module field metadata, their values come from a server fetch, and edits are
 * written back on save. Screen state lives in one immutable VisitOutcomeUiState inside a
 * StateFlow, and each change to it replaces the whole value with a copy. initialize must run
 * first: it stores routeId and stopId and starts checkAndCacheVisitOutcomeFields, which builds
 * visitOutcomeFormFields and then calls fetchVisitOutcomeFields. In the state, formFields holds
 * live edits and copyformFields holds the last saved snapshot, and comparing the two drives the
 * save button.
 */
package com.zoho.riq.routes.visitOutcome

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.model.FieldPickListOption
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.visitOutcome.model.DataType
import com.zoho.riq.routes.visitOutcome.model.FormField
import com.zoho.riq.routes.visitOutcome.util.VisitOutcomeValidationUtil
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeFieldsMetaData
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps two parallel homes for field data: the observable state, and plain mutable properties that
 * are not observed. setFormFields stores the visitOutcomeFormFields list itself as formFields, so
 * until a copy replaces them, both refer to the same FormField objects.
 */
class VisitOutcomeViewModel : ViewModel() {

    /**
     * Both ids are null until initialize runs. fetchVisitOutcomeFields stops early if either is
     * null, and saveForm dereferences stopId with !!, so saving before initialize throws.
     */
    var routeId: String? = null
    var stopId: String? = null
    var checkinStatus: String? = null
    var checkoutClick: Boolean? = null
    var viewOnly: Boolean = false
    /**
     * Metadata for each cached field entry that resolved to a FieldsMeta, in cache order. It is
     * replaced as a whole in checkAndCacheVisitOutcomeFields together with visitOutcomeFormFields,
     * so both lists have the same size and order.
     */
    var visitOutcomeFields: List<FieldsMeta> = mutableListOf()
    /**
     * The working field list: built with empty values in checkAndCacheVisitOutcomeFields, filled
     * in place by the fetch callback, overwritten by saveForm and serialized for the update
     * request.
     */
    var visitOutcomeFormFields: List<FormField> = mutableListOf()

    /**
     * Every writer reads the current value and assigns a copy. Two writes in a row, as in
     * setFormFields, therefore apply in order, and each emits its own state.
     */
    private val _uiState = MutableStateFlow(VisitOutcomeUiState())
    val uiState: StateFlow<VisitOutcomeUiState> = _uiState

    var allowOnlyValidInputs = true
    var warnForUnsavedChanges = true

    /**
     * Class-level symbol used only when building CURRENCY fields, where it is dereferenced with
     * !!. The fetch callback declares a local of the same name, so per-field symbols from the
     * server never land here.
     */
    var currencySymbol: String? = ""

    /**
     * Stores the arguments, mirrors the display-related ones into the UI state, then starts
     * loading. The ids must be assigned before checkAndCacheVisitOutcomeFields runs, because the
     * fetch it triggers reads them.
     */
    fun initialize(
        routeId: String,
        stopId: String,
        stopName: String,
        checkinStatus: String,
        checkoutClick: Boolean,
        viewOnly: Boolean
    ) {
        this.routeId = routeId
        this.stopId = stopId
        this.checkinStatus = checkinStatus
        this.checkoutClick = checkoutClick
        this.viewOnly = viewOnly
        setStopName(stopName)
        setViewOnlyScreen(viewOnly)
        updateCheckinStatus(checkinStatus)
        updateCheckoutClick(checkoutClick)
        checkAndCacheVisitOutcomeFields()
    }

    fun updateCheckinStatus(status: String) {
        _uiState.value = _uiState.value.copy(checkinStatus = status)
    }

    fun updateCheckoutClick(checkoutClick: Boolean) {
        _uiState.value = _uiState.value.copy(isCheckoutClicked = checkoutClick)
    }

    // Method to check if the save CTA should be enabled
    fun shouldEnableSaveCTA(
        formFields: List<FormField>,
        copyformFields: List<FormField>
    ): Boolean {
        // Compares the two lists index by index with equals. A value of "5" and a value of 5
        // therefore count as a change. For example, current [Notes="a"] against saved [Notes="a"]
        // gives false, and editing Notes to "b" gives true.
        RouteIQLogger.log(
            0,
            "VisitOutcomeScreen",
            "Checking if Save CTA should be enabled"
        )
        // Lists of different size are not compared
        if (formFields.size != copyformFields.size) return false
        // Compare each field, check there is any change in the form fields values
        return formFields.zip(copyformFields).any { (currentField, savedField) ->

            RouteIQLogger.log(
                0,
                "VisitOutcomeScreen",
                "Comparing field ${currentField.apiName}: current/saved value = ${currentField.value} = ${savedField.value}"
            )
            // Check if field value has changed since last update
            // If any field has been modified, enable save CTA
            currentField.apiName != savedField.apiName || currentField.value != savedField.value
        }
    }

    fun setStopName(stopName: String) {
        _uiState.value = _uiState.value.copy(stopName = stopName)
    }

    fun setViewOnlyScreen(isViewOnly: Boolean) {
        _uiState.value = _uiState.value.copy(viewOnlyScreen = isViewOnly)
    }

    /**
     * plus builds a new collection rather than changing the old one, so the copied state differs
     * from the previous state and observers see the change.
     */
    fun onItemSelected(item: String) {
        val currentItems = _uiState.value.selectedItems
        _uiState.value = _uiState.value.copy(selectedItems = currentItems + item)
    }

    /**
     * formFields receives the list as passed, while copyformFields receives a new FormField for
     * each element. Later in-place changes to a live field's value therefore do not reach the
     * saved snapshot.
     */
    fun setFormFields(fields: List<FormField>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<---  -  setFormFields  --->" + fields
        )
        _uiState.value = _uiState.value.copy(
            formFields = fields,
            copyformFields = fields.map { it.copy() },
        )
        // Loading is cleared in a separate write after the fields are stored, so observers can see
        // the new fields one emission before isLoading turns false.
        _uiState.value = _uiState.value.copy(isLoading = false)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<---  -  setFormFields  --->" + fields
        )
    }

    /**
     * Recomputes the save flag from the current live and saved lists. Callers must invoke it after
     * edits, because the update methods below do not refresh isSaveEnabled themselves.
     */
    fun updateSaveEnabled() {
        val enable = shouldEnableSaveCTA(
            _uiState.value.formFields,
            _uiState.value.copyformFields
        )
        _uiState.value = _uiState.value.copy(isSaveEnabled = enable)
    }

    /**
     * Sets the flag directly, without comparing the lists.
     */
    fun enableOrDisableSaveCTA(enable: Boolean) {
        _uiState.value = _uiState.value.copy(isSaveEnabled = enable)
    }

    /**
     * Writes into the matching visitOutcomeFormFields entry in place and emits no new state. An
     * unknown apiName does nothing. While formFields still shares these objects, the new value is
     * visible there too, but observers are not notified.
     */
    fun updateFieldValue(apiName: String, value: Any?) {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "**** FormSwitch inside updateFieldValue called ---> : $apiName, value -> $value"
        )
        visitOutcomeFormFields.firstOrNull { it.apiName == apiName }?.value = value
    }

    /**
     * Works on the state's formFields rather than visitOutcomeFormFields. It copies every field
     * whose apiName matches and emits the new list. copyformFields is left alone, so
     * updateSaveEnabled then sees the difference.
     */
    fun updateFieldValueAndNotify(apiName: String, value: Any?) {
        val updatedFields = _uiState.value.formFields.map { field ->
            if (field.apiName == apiName) {
                field.copy(value = value)
            } else {
                field
            }
        }
        updateFormFields(updatedFields)
    }

    // seperate method to update
    fun updateFormFields(fields: List<FormField>) {
        // Replaces only the live list; the saved snapshot and every other state field are kept.
        _uiState.value = _uiState.value.copy(formFields = fields)
    }

    fun showUnSavedChangesDialog(show: Boolean) {
        _uiState.value = _uiState.value.copy(showDiscardDialog = show)
    }

    fun closeVisitOutcomeScreen(close: Boolean) {
        _uiState.value = _uiState.value.copy(closeVOScreen = close)
    }

    /**
     * Each map entry pairs an apiName with (has error, is format error). The message choice
     * depends only on the second element. An empty map clears errorText on every field but keeps
     * each isError as it was.
     */
    fun updateErrorState(errorMap: Map<String, Pair<Boolean, Boolean>>) {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "********** updateErrorState called ---> : $errorMap"
        )

        val updatedValue =
            if (errorMap.isEmpty()) {
                _uiState.value.formFields.map { field ->
                    field.copy(
                        errorText = ""
                    )
                }
            } else {
                _uiState.value.formFields.map { field ->
                    val errorState = errorMap[field.apiName] ?: Pair(false, false)

                    val hasError = errorState.first
                    val isError = errorState.second

                    // Example: {"Amount" to (true, true)} gives Amount isError true and the
                    // valid-value message, while {"Notes" to (true, false)} gives Notes the
                    // mandatory-field message.
                    field.copy(
                        isError = hasError,
                        errorText =
                            if (isError) {
                                RIQStringsConstants.getInstance().ENTER_VALID_FIELD_VALUE
                            } else {
                                RIQStringsConstants.getInstance().MANDATORY_FIELD_NOT_BE_EMPTY
                            }
                    )
                }
            }

        updateFormFields(updatedValue)
    }

    /**
     * Updates a single field: isError decides whether any text is shown, and isErrorText decides
     * which message. For example, (true, false) shows the mandatory message, and (false, anything)
     * clears the text.
     */
    fun updateFieldErrorState(apiName: String, isError: Boolean, isErrorText: Boolean) {

        // Determine which error message to use based on the type of error
        val errorMessage =
            if (isErrorText) {
                RIQStringsConstants.getInstance().ENTER_VALID_FIELD_VALUE
            } else {
                RIQStringsConstants.getInstance().MANDATORY_FIELD_NOT_BE_EMPTY
            }

        // Map through fields to find and update the specific field's error state
        val updatedFormFields = _uiState.value.formFields.map {
            if (it.apiName == apiName) {
                it.copy(
                    isError = isError,
                    errorText =
                        if (isError) {
                            errorMessage
                        } else {
                            ""
                        }
                )
            } else {
                it
            }
        }

        // Finally, update the UI state to reflect these changes
        updateFormFields(updatedFormFields)
    }

    /**
     * Toggles the date-time picker flag on the matching field only. The flag travels with the
     * field copy, so each field tracks its own picker.
     */
    fun showDateTimePicker(apiName: String, isShowPicker: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "********** showDateTimePicker called ---> : $apiName , isShowPicker : $isShowPicker"
        )
        val updatedFormFields = _uiState.value.formFields.map { original ->
            if (original.apiName == apiName) {
                original.copy(showDateTimePicker = isShowPicker)
            } else {
                original
            }
        }
        updateFormFields(updatedFormFields)
    }

    /**
     * Same replace-and-emit path as updateFieldValueAndNotify, for switch fields, storing the
     * Boolean itself as the value.
     */
    fun updateBooleanField(apiName: String, value: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "**** FormSwitch inside the updateBooleanField called ---> : $apiName , value : $value"
        )
        val uiState = _uiState.value
        val updatedFormFields = uiState.formFields.map { original ->
            if (original.apiName == apiName) {
                original.copy(value = value)
            } else {
                original
            }
        }
        updateFormFields(updatedFormFields)
    }

    /**
     * Toggles the date-only picker flag on the matching field; other fields keep their flags.
     */
    fun showDatePicker(apiName: String, isShowPicker: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "********** showDatePicker called ---> : $apiName , isShowPicker : $isShowPicker"
        )
        val updatedFormFields = _uiState.value.formFields.map { original ->
            if (original.apiName == apiName) {
                original.copy(showDatePicker = isShowPicker)
            } else {
                original
            }
        }

        updateFormFields(updatedFormFields)
    }

    /**
     * Copies each snapshot element so the restored live fields are separate objects and later
     * edits cannot change the snapshot. isSaveEnabled is not recomputed here.
     */
    fun resetFormToLastSaved() {
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "********** resetFormToLastSaved called ---> "
        )
        // The snapshot is only replaced by setFormFields and by a successful save, so this
        // restores those values.
        val lastSavedValues = _uiState.value.copyformFields.map { it.copy() }

        _uiState.value = _uiState.value.copy(
            formFields = lastSavedValues
        )
    }

    /**
     * Shows loading, then asks the repository for stored values of the current stop. The callback
     * maps those values into the already built visitOutcomeFormFields and publishes them through
     * setFormFields. The form fields must exist before this runs, or there is nothing to match.
     */
    private fun fetchVisitOutcomeFields() {
        setLoading(true)
        viewModelScope.launch {
            val getVisitOutcomeFieldsCallback =
                object : DataSource.GetVisitOutcomeFieldsCallBack {
                    override fun getVisitOutcomeFieldsSuccessCallback(
                        visitOutcomeFieldsMeta: VisitOutcomeFieldsMetaData
                    ) {
                        setLoading(false)
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<---  -  getVisitOutcomeFieldsSuccessCallback  visitOutcomeFieldsMeta A --->$visitOutcomeFieldsMeta"
                        )
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<---  -  getVisitOutcomeFieldsSuccessCallback  visitOutcomeFormFields B --->$visitOutcomeFormFields"
                        )

                        // Response keys without a matching form field are skipped. Form fields
                        // without a response key keep the empty value they were built with.
                        for ((apiName, objectValue) in visitOutcomeFieldsMeta.fieldsMeta) {
                            val matchingField = visitOutcomeFormFields.find { it.apiName == apiName }

                            if (matchingField != null) {
                                // An entry may be a map carrying "value" and a currency symbol, or
                                // a bare value. A bare value is used as is, and its symbol falls
                                // back to "".
                                val objectValueMap = objectValue as? Map<String, Any?>

                                // Extract value from within the map
                                val rawValue =
                                    if (objectValueMap != null) objectValueMap["value"] else objectValue
                                val currencySymbol = objectValueMap?.get(Constants.CURRENCY_SYMBOL) as? String ?: ""

                                // Coerces the raw value per type. INTEGER turns Int 12 into "12"
                                // and String "12" into the Int 12. DOUBLE and CURRENCY go through
                                // BigDecimal, so 1.0E7 becomes "10000000". BOOLEAN keeps Booleans,
                                // reads Strings with toBoolean ("1" gives false), and treats a
                                // nonzero number as true.
                                val matchedValue = when (matchingField.dataType) {
                                    DataType.TEXT, DataType.TEXTAREA -> rawValue?.toString() ?: ""
                                    // A literal "null" string from the server is shown as empty.
                                    DataType.EMAIL, DataType.WEBSITE -> (rawValue as? String)?.takeIf { it != "null" } ?: ""
                                    DataType.INTEGER -> when (rawValue) {
                                        is Int -> rawValue.toString()
                                        is String -> rawValue.toIntOrNull() ?: ""
                                        else -> ""
                                    }

                                    DataType.BIGINT -> (rawValue as? Number)?.toLong() ?: (rawValue as? String)?.toLongOrNull() ?: ""
                                    DataType.DOUBLE,
                                    DataType.CURRENCY -> when (rawValue) {
                                        is Long -> rawValue.toString() // Plain number without decimal
                                        is Int -> rawValue.toString()
                                        is Double -> BigDecimal.valueOf(rawValue).toPlainString()
                                        is Float -> BigDecimal.valueOf(rawValue.toDouble())
                                            .toPlainString()

                                        is String -> rawValue.toBigDecimalOrNull()?.toPlainString() ?: ""
                                        else -> ""
                                    }

                                    DataType.BOOLEAN -> (rawValue as? Boolean) ?: (rawValue as? String)?.toBoolean() ?: (rawValue as? Number)?.toInt()?.let { it != 0 } ?: false
                                    DataType.DATE, DataType.DATETIME -> rawValue as? String ?: ""
                                    else -> rawValue ?: ""
                                }
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_DATA",
                                    "<---  -  hey check these  value  ---> $matchedValue"
                                )

                                // Written in place on the shared FormField, before setFormFields
                                // snapshots the list, so the loaded values count as saved.
                                matchingField.value = matchedValue
                                matchingField.currencySymbol = currencySymbol
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_DATA",
                                    "<---  - hey   getVisitOutcomeFieldsSuccessCallback  ---> Mapping value for field API Name: ${matchingField.apiName}, Value: ${matchingField.value} , currencySymbol = ${matchingField.currencySymbol}"
                                )
                            }
                        }
                        setFormFields(visitOutcomeFormFields)
                        // Keeps the raw response entries, including map-shaped ones, keyed by
                        // apiName.
                        fieldValues = visitOutcomeFieldsMeta.fieldsMeta.toMutableMap()
                    }

                    // On failure the screen is told to close through closeVOScreen, after the
                    // error toast.
                    override fun getVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes) {
                        setLoading(false)
                        ToastUtil.displayFailureMessage(apiErrorCode.description)
                        closeVisitOutcomeScreen(true)
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<---  - hey  getVisitOutcomeFieldsFailureCallback  --->"
                        )
                    }
                }

            // Without ids the coroutine returns before any repository call, so neither callback
            // runs.
            if (routeId == null || stopId == null) {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<---  - hey  getVisitOutcomeFieldsFailureCallback  ---> routeId or stopId is null"
                )
                return@launch
            }
            if (RIQNetworkUtil.getInstance(MainActivity.mainInstance)
                .isConnectedToInternet()
            ) {
                // The !! relies on the null check just above. Loading is set again after the
                // request so it stays on until a callback clears it.
                DataRepository().getVisitOutComeValues(getVisitOutcomeFieldsCallback, routeId!!, stopId!!)
                setLoading(true)
            } else {
                // Offline, the activity's network-lost layout is shown through the static
                // mainInstance, and no request is made.
                MainActivity.mainInstance.networkLostLayout.setVisibility(View.VISIBLE)
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION)
                setLoading(false)
            }
        }
    }

    /**
     * Runs only when the plan supports the feature and it is enabled. It picks the module, parses
     * the cached field list, turns each entry into a FieldsMeta and a FormField, stores both
     * lists, then fetches saved values. An empty parse result clears loading and returns without
     * fetching.
     */
    fun checkAndCacheVisitOutcomeFields() {

        _uiState.value = _uiState.value.copy(isLoading = true)
        if (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled) {
            // Defaults to the events module, and is replaced only if a module matches the
            // configured API name.
            var visitOutcomeForModule: ModulesMeta? =
                MainPresenter.modulesMetaPresenter.getModuleFor(
                    MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS)
                )

            if (PlanUtil.getVisitOutComeModuleAPIName() != null) {
                val apiName = PlanUtil.getVisitOutComeModuleAPIName()!!
                // Matches on crmModuleApiName. With no match, the default module from above is
                // kept.
                val moduleForApiName = MainPresenter.modulesMetaPresenter.getAllModules().firstOrNull { it.crmModuleApiName == apiName }
                if (moduleForApiName != null) {
                    visitOutcomeForModule = moduleForApiName
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_FLOW_LOGS",
                    "VISIT OUTCOME module is null for visitOutcomeForModule $visitOutcomeForModule"
                )
            } else {
                RouteIQLogger.log(
                    0,
                    "RIQ_FLOW_LOGS",
                    "VISIT OUTCOME module is null for apiName ${PlanUtil.getVisitOutComeModuleAPIName()}"
                )
            }
            // With no module, no fields are built, but control still reaches
            // fetchVisitOutcomeFields with whatever visitOutcomeFormFields held before.
            if (visitOutcomeForModule == null) {
                RouteIQLogger.log(
                    0,
                    "RIQ_FLOW_LOGS",
                    "VISIT OUTCOME module is null for visitOutcomeForModule "
                )
            } else {
                val visitOutcomeFieldsList = getListOfMapFromJsonString(PlanUtil.getVisitOutComeFields())
                RouteIQLogger.log(
                        0,
                        "RIQ_FLOW_LOGS",
                        "VISIT OUTCOME module is valid for visitOutcomeFieldsData $visitOutcomeFieldsList"
                        )
                // An empty result covers an absent, empty or unparsable cached string, since the
                // parser returns an empty list in those cases.
                if (visitOutcomeFieldsList.isEmpty()) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_FLOW_LOGS",
                        "   ---><--- VISIT OUTCOME fields empty after parsing from cache"
                    )
                    setLoading(false)
                    return
                }
                // The lambda is defined and invoked at once on the parsed list, keeping its local
                // lists scoped to this step.
                if (!visitOutcomeFieldsList.isNullOrEmpty()) {
                    { list: List<Map<String, Any>> ->
                        val fetchedFields = mutableListOf<FieldsMeta>()
                        val formFields = mutableListOf<FormField>()
                        list
                            .forEach { field ->
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_FLOW_LOGS",
                                    "Processing field with apiName ===>> $field  "
                                )
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_FLOW_LOGS",
                                    "Processing field - vs ===>> $list  "
                                )
                                // A missing or non-string API name leaves mappedField null, so the
                                // entry is logged and skipped.
                                val apiName = field[Constants.FIELD_API_NAME] as? String
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_FLOW_LOGS",
                                    "Processing field with apiName ===>> $apiName , parsed currencySymbol ===>> $currencySymbol "
                                )
                                val mappedField =
                                    apiName?.let {
                                        MainPresenter.fieldsMetaPresenter.getFieldObjectFromFieldApiName(
                                            visitOutcomeForModule,
                                            it
                                        )
                                    }
                                if (mappedField == null) {
                                    RouteIQLogger.log(
                                        0,
                                        "RIQ_FLOW_LOGS",
                                        "unable to find field with apiName ===>> $apiName"
                                    )
                                } else {
                                    fetchedFields.add(mappedField)
                                    RouteIQLogger.log(
                                        0,
                                        "RIQ_FLOW_LOGS",
                                        "found field with apiName ===>> $apiName , fieldName ===>> ${mappedField.fieldName}, dataType ===>> ${mappedField.dataType}, isMandatory ===>> ${field[Constants.IS_MANDATORY]},   maxlength ===>> ${mappedField.maxLength}, decimalPlace --> ${mappedField.decimalPlace}"
                                    )

                                    // The metadata type is upper-cased into the enum; an unknown
                                    // name falls back to TEXT. For example, "picklist" gives
                                    // PICKLIST, and an unknown name gives TEXT.
                                    val dataTypeString = mappedField.dataType.toString()
                                    val dataType =
                                        try {
                                            DataType.valueOf(dataTypeString.uppercase())
                                        } catch (e: IllegalArgumentException) {
                                            DataType.TEXT
                                        }
                                    // Only CURRENCY fields receive the class-level symbol here.
                                    // The fetch callback later replaces it with the symbol sent
                                    // for that field.
                                    val formField =
                                        if (dataType == DataType.CURRENCY) {
                                            FormField(
                                                apiName = mappedField.apiName!!,
                                                fieldMeta = mappedField,
                                                title = mappedField.fieldName!!,
                                                value = "",
                                                dataType = dataType,
                                                currencySymbol = currencySymbol!!,
                                            )
                                        } else {
                                            FormField(
                                                apiName = mappedField.apiName!!,
                                                fieldMeta = mappedField,
                                                title = mappedField.fieldName!!,
                                                value = "",
                                                dataType = dataType,
                                            )
                                        }

                                    // Keeps picklist options whose type is "used" in any letter
                                    // case, in their metadata order, and exposes their display
                                    // names as the choices.
                                    val mandatoryFields = mutableListOf<FieldPickListOption>()

                                    for (pickList in mappedField.pickListOptions) {

                                        if (pickList.type.lowercase() == "used") {
                                            mandatoryFields.add(pickList)
                                        }
                                    }

                                    // Set options from the picklist values of type "used"
                                    formField.options =
                                        mandatoryFields.map { it.displayName }

                                    RouteIQLogger.log(
                                        0,
                                        "RIQ_FLOW_LOGS",
                                        "PICKLIST options for field apiName ===>> $apiName , options ===>> ${formField.options}"
                                    )
                                    RouteIQLogger.log(
                                        0,
                                        "RIQ_FLOW_LOGS",
                                        "PICKLIST options for field apiName ===>> $apiName , options ===>> ${formField.options.listIterator()}"
                                    )

                                    formField.maxLength = mappedField.maxLength
                                    formField.decimalPlace = mappedField.decimalPlace
                                    // Whether a field is required comes from the cached entry, not
                                    // the metadata. A missing or non-Boolean flag means optional.
                                    formField.isRequired = (field[Constants.IS_MANDATORY] as? Boolean) ?: false

                                    formFields.add(formField)
                                }
                            }

                        val fieldsList =
                            fetchedFields.map { it.apiName }
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "VISIT OUTCOME fields fetched ===>> $fieldsList"
                        )
                        // Both lists are replaced together and were appended in the same branch,
                        // so index i in one matches index i in the other.
                        this.visitOutcomeFields = fetchedFields
                        this.visitOutcomeFormFields = formFields
                    }.invoke(visitOutcomeFieldsList)
                } else {
                    RouteIQLogger.log(
                        0,
                        "TAG",
                        "   ---><--- VISIT OUTCOME fields not available in cache, fetching from settings"
                    )
                    refreshSettingsApiBG()
                    return
                }
            }
            fetchVisitOutcomeFields()
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_FLOW_LOGS",
                "VISIT OUTCOME feature is supported in plan"
            )
        }
    }

    /**
     * Requests settings in the background. On success it reruns checkAndCacheVisitOutcomeFields to
     * rebuild the fields from the cache. On failure it only logs and leaves the loading state
     * unchanged.
     */
    fun refreshSettingsApiBG() {
        val dataRepository = DataRepository()
        dataRepository.getMetricSystem(
            object : DataSource.GetDistanceUnitCallBack {
                override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_FLOW_LOGS",
                        " fetchDistanceUnitSuccessCallback Settings API called from visit outcome viewmodel to refresh the visit outcome fields in cache"
                    )
                    checkAndCacheVisitOutcomeFields()
                }

                override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_FLOW_LOGS",
                        "fetchDistanceUnitFailureCallback  Settings API called from visit outcome viewmodel to refresh the visit outcome fields in cache"
                    )
                }
            }
        )
    }

    /**
     * Expects a JSON array of objects and copies each object's keys into a map. Values are stored
     * as org.json returns them: nested objects and arrays stay JSON types, and JSON null is
     * JSONObject.NULL. A parse error part-way through returns the entries already added. For
     * example, [{"a":1}] gives [{a=1}].
     */
    fun getListOfMapFromJsonString(jsonString: String?): List<Map<String, Any>> {
        val list = mutableListOf<Map<String, Any>>()
        if (!jsonString.isNullOrEmpty()) {
            try {
                val jsonArray = JSONArray(jsonString)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject =
                        jsonArray.getJSONObject(i)
                    val map =
                        mutableMapOf<String, Any>()
                    val keys =
                        jsonObject.keys() // Get an iterator of keys
                    while (keys.hasNext()) {
                        val key = keys.next()
                        map[key] = jsonObject.get(key)
                    }
                    list.add(map)
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_FLOW_LOGS",
                    "getListOfMapFromJsonString parsed result: $list"
                )
                RouteIQLogger.log(
                    0,
                    "RIQ_FLOW_LOGS",
                    "getListOfMapFromJsonString parsed result: ${list.listIterator()}"
                )
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0,
                    "RIQ_EXCEPTION",
                    "getListOfMapFromJsonString error: ${e.message}"
                )
            }
        }
        return list
    }

    /**
     * Raw values from the last fetch, keyed by apiName.
     */
    var fieldValues = mutableMapOf<String, Any?>()

    /**
     * Replaced with the submitted map only after a successful save.
     */
    var savedFieldValues = mutableMapOf<String, Any?>()

    fun setLoading(isLoading: Boolean) {
        _uiState.value = _uiState.value.copy(isLoading = isLoading)
    }

    /**
     * Copies the submitted values into visitOutcomeFormFields. Any field missing from the map gets
     * null, so callers should pass every field. It then serializes the list and sends the update.
     * On success, the saved snapshot is taken from the state's formFields, not from this map.
     */
    fun saveForm(
        fieldValues: Map<String, Any?>,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        RouteIQLogger.log(0, "RIQ_LOGS", "saveForm (with map) called")

        setLoading(true)
        viewModelScope.launch {
            // Update formFields with values from the map
            visitOutcomeFormFields.forEach { f ->
                f.value = fieldValues[f.apiName]
            }

            viewModelScope.launch {
                val updateVisitOutcomeFieldsCallBack =
                    object : DataSource.UpdateVisitOutcomeFieldsCallBack {
                        override fun updateVisitOutcomeFieldsSuccessCallback(successMessage: String?) {
                            setLoading(false)
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<---  -  updateVisitOutcomeFieldsSuccessCallback  --->"
                            )
                            _uiState.value =
                                _uiState.value.copy(
                                    copyformFields =
                                        _uiState.value.formFields.map { it -> it.copy() }
                                )
                            // Inside the callback, fieldValues is the function parameter, which
                            // shadows the class property of the same name.
                            savedFieldValues = fieldValues.toMutableMap()
                            onSuccess()
                        }

                        // On failure, the toast is shown, loading is cleared and onSuccess is not
                        // called; the snapshot and savedFieldValues keep their old values.
                        override fun updateVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes) {
                            setLoading(false)
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<---  -  updateVisitOutcomeFieldsFailureCallback  --->"
                            )
                            ToastUtil.displayFailureMessage(apiErrorCode.description)
                        }
                    }
                val visitOutComeFormFieldsJson =
                    getVisitOutcomeFieldsJson(visitOutcomeFormFields)
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<---  -  visit outcome json obj  --->$visitOutComeFormFieldsJson"
                )
                // routeId goes through toString, while stopId is dereferenced with !!, so
                // initialize must have run.
                DataRepository()
                    .updateVisitOutComeValues(
                        updateVisitOutcomeFieldsCallBack,
                        visitOutComeFormFieldsJson,
                        routeId.toString(),
                        stopId!!
                    )
            }
        }
    }

    /**
     * Checks every live field in two steps: emptiness for required fields, then format.
     * Required-but-empty gives (true, false), and a format failure writes (true, true) afterwards,
     * replacing it. For example, a required empty EMAIL gives (true, false), and a required EMAIL
     * of "abc" gives (true, true). Valid fields are left out, so an empty result means the form
     * passes.
     */
    fun validateFields(): Map<String, Pair<Boolean, Boolean>> {
        val requiredErrors = mutableMapOf<String, Boolean>()
        val formatErrors = mutableMapOf<String, Boolean>()
        val combinedErrors = mutableMapOf<String, Pair<Boolean, Boolean>>()

        for (field in uiState.value.formFields) {
            if (field.isRequired) {
                val isEmptyValue =
                    when (field.dataType) {
                        DataType.TEXT,
                        DataType.TEXTAREA,
                        DataType.EMAIL,
                        DataType.WEBSITE,
                        DataType.PHONE,
                        DataType.CURRENCY,
                        DataType.BIGINT,
                        DataType.INTEGER,
                        DataType.DOUBLE,
                        DataType.DATE,
                        DataType.DATETIME -> {
                            field.value == null ||
                                field.value.toString().isBlank() ||
                                field.value.toString() == "null"
                        }

                        // A Boolean counts as filled whenever it is non-null, so false satisfies a
                        // required switch.
                        DataType.BOOLEAN -> field.value == null
                        // The "-None-" style placeholder counts as empty for picklists, and
                        // multi-select also treats "[]" as empty.
                        DataType.PICKLIST -> {
                            field.value == null ||
                                field.value.toString().isBlank() ||
                                field.value.toString() == "null" ||
                                field.value.toString() == NONE_VAL
                        }

                        DataType.MULTISELECTPICKLIST -> {

                            field.value == null ||
                                field.value.toString().isBlank() ||
                                field.value.toString() == "null" ||
                                field.value.toString() == NONE_VAL ||
                                field.value.toString() == "[]"
                        }
                    }
                if (isEmptyValue) {
                    requiredErrors[field.apiName] = true
                    combinedErrors[field.apiName] = Pair(true, false)
                }
            }

            // 2. Format validation
            val value = field.value?.toString()?.trim() ?: ""
            val isInvalidFormat =
                when (field.dataType) {
                    DataType.PICKLIST -> {
                        value.isNotEmpty() && value == ""
                    }

                    DataType.MULTISELECTPICKLIST -> {
                        !(value.isNotEmpty() && value == "[]") && value.isNotEmpty() && value == NONE_VAL
                    }

                    DataType.EMAIL -> {

                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating EMAIL field: ${field.apiName} with value: '$value'"
                        )
                        value.isNotEmpty() && !value.matches(Regex(VisitOutcomeValidationUtil.strictEmailRegex))
                    }

                    DataType.WEBSITE -> {
                        value.isNotEmpty() && !value.matches(Regex(VisitOutcomeValidationUtil.webisteUrlPattern))
                    }

                    // maxLength is spliced into the pattern. With 15, "+1 555-0100" passes: an
                    // optional plus, then 1 to 15 digits, hyphens or spaces.
                    DataType.PHONE -> {
                        value.isNotEmpty() &&
                            !value.matches(Regex("^\\+?[0-9\\- ]{1," + field.maxLength + "}$"))
                    }

                    DataType.CURRENCY, DataType.DOUBLE -> {
                        value.isNotEmpty() && value.toDoubleOrNull() == null
                    }

                    // Both integer types are checked with toLongOrNull, so "3000000000" passes
                    // even as INTEGER.
                    DataType.BIGINT, DataType.INTEGER -> {

                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating INTEGER/BIGINT field: ${field.apiName} with value: '$value'"
                        )
                        value.isNotEmpty() && value.toLongOrNull() == null
                    }

                    else -> {
                        false
                    }
                }
            if (isInvalidFormat) {
                formatErrors[field.apiName] = true
                combinedErrors[field.apiName] = Pair(true, true)
            }
        }
        RouteIQLogger.log(
            0,
            "RIQ_FLOW_LOGS",
            "Validation results - Required Errors: $requiredErrors, Format Errors: $formatErrors"
        )
        return combinedErrors
    }

    /**
     * Format-only counterpart of validateFields, with no required check, so empty values always
     * pass. BOOLEAN accepts only "true", "false" or empty. Each failing field maps to (true,
     * true), and the result can be handed to updateErrorState.
     */
    fun validateFormatFields(): Map<String, Pair<Boolean, Boolean>> {
        val resultList = mutableMapOf<String, Boolean>()
        val errorResult = mutableMapOf<String, Pair<Boolean, Boolean>>()
        for (field in uiState.value.formFields) {
            val value = field.value?.toString()?.trim() ?: ""

            RouteIQLogger.log(
                0,
                "RIQ_FLOW_LOGS",
                "Validating field - datatype: ${field.dataType} , apiname: ${field.apiName} with value: '$value' "
            )

            val isInvalidFormat =
                when (field.dataType) {
                    DataType.EMAIL -> {
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating EMAIL field: ${field.apiName} with value: '$value'"
                        )
                        value.isNotEmpty() && !value.matches(Regex(VisitOutcomeValidationUtil.strictEmailRegex))
                    }

                    DataType.WEBSITE -> {
                        value.isNotEmpty() && !value.matches(Regex(VisitOutcomeValidationUtil.webisteUrlPattern))
                    }

                    DataType.PHONE -> {
                        value.isNotEmpty() &&
                            !value.matches(Regex("^\\+?[0-9\\- ]{1," + field.maxLength + "}$"))
                    }

                    DataType.CURRENCY, DataType.DOUBLE -> {
                        value.isNotEmpty() && value.toDoubleOrNull() == null
                    }

                    DataType.BIGINT, DataType.INTEGER -> {

                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating INTEGER/BIGINT field: ${field.apiName} with value: '$value'"
                        )
                        value.isNotEmpty() && value.toLongOrNull() == null
                    }

                    DataType.BOOLEAN -> {
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating BOOLEAN field in visitvalidation file :  with value -> " +
                                value
                        )
                        value.isNotEmpty() && value != "true" && value != "false"
                    }

                    DataType.PICKLIST -> {
                        val fields = value == "null" || value == "" || value == NONE_VAL || value.isEmpty()
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating PICKLIST field: ${field.apiName} with value -> $value check: $fields"
                        )
                        !fields && value.isEmpty() && value == NONE_VAL
                    }

                    DataType.MULTISELECTPICKLIST -> {
                        val fields = value.toList()
                        val emptyCheck =
                            (value.isNotEmpty() && fields.isEmpty())
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "Validating MULTISELECTPICKLIST field: ${field.apiName} with value list size: ${fields.isEmpty()}"
                        )
                        !emptyCheck && value.isNotEmpty() && value == NONE_VAL
                    }

                    else -> {
                        false
                    }
                }
            if (isInvalidFormat) {
                resultList[field.apiName] = true
                errorResult[field.apiName] = Pair(true, true)
            }
        }
        return errorResult
    }

    /**
     * Produces {"data":[{apiName: value, ...}]} from the given fields. org.json's put removes the
     * key when the value is null, so null fields are left out. If two fields share an apiName, the
     * later one wins. For example, Notes="Met" gives {"data":[{"Notes":"Met"}]}.
     */
    fun getVisitOutcomeFieldsJson(visitOutcomeFormFields: List<FormField>): String {
        val jsonObject = JSONObject()

        for (field in visitOutcomeFormFields) {
            jsonObject.put(field.apiName, field.value)
        }
        val dataArray = JSONArray()
        dataArray.put(jsonObject)

        val finalJson = JSONObject()
        finalJson.put("data", dataArray)

        return finalJson.toString()
    }

    /**
     * The no-selection placeholder, built once at construction from the localized NONE text
     * wrapped in hyphens; a NONE of "None" gives "-None-". The validators compare field values
     * against it.
     */
    var NONE_VAL = "-" + RIQStringsConstants.getInstance().NONE + "-"
}
