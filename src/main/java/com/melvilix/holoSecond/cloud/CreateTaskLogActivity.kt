/*
 * Builds and submits a task log form whose visible fields come from a per-task-type configuration.
 * onCreate reads the task_type extra and fetches the configuration from
 * TaskLogInputConfigurationCollectionRepo. It wires each configured control by finding view ids
 * through reflection on R.id, and hides every known field the configuration leaves out. The task
 * code, customer list and survey link arrive from TaskFeedbackActivity as an activity result,
 * while a one-shot AMap location request fills locationInfo. Validation and request building
 * happen only in the submit click handler, which reads the state that the pickers, spans, spinners
 * and image list have stored in this activity's fields.
 */
package com.melvilix.holoSecond.cloud

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.anggrayudi.storage.SimpleStorageHelper
import com.anggrayudi.storage.file.openInputStream
import com.google.common.io.ByteStreams
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melvilix.holoSecond.cloud.data.model.SubTaskData
import com.melvilix.holoSecond.cloud.data.model.TaskLogInputConfiguration
import com.melvilix.holoSecond.cloud.data.model.TaskLogInputConfigurationCollection
import com.melvilix.holoSecond.cloud.data.model.TaskLogInputConfigurationCollectionRepo
import com.melvilix.holoSecond.cloud.request.EmptyResponse
import com.melvilix.holoSecond.cloud.request.ImagesMapping
import com.melvilix.holoSecond.cloud.request.LocationInfo
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import com.melvilix.holoSecond.cloud.ui.login.afterTextChanged

import java.util.Calendar
import java.util.Date
import java.util.LinkedList

import unnamed.UserDataStorage

/**
 * Implements the POI search listener so that address suggestions for the text typed into
 * addressSearchInput come back to onPoiSearched.
 */
class CreateTaskLogActivity : CheckPermissionsActivity(), PoiSearch.OnPoiSearchListener {
    /**
     * Empty until a code is picked in TaskFeedbackActivity. Submit refuses to send while it is
     * blank after trimming.
     */
    private var taskCode = ""
    private lateinit var taskCodeValueView: TextView
    private lateinit var taskType: String
    private val gson = Gson()

    /**
     * Set when a POI suggestion is picked, so the text change that follows the pick does not start
     * another search. afterTextChanged clears it again.
     */
    private var selectedText = false
    /**
     * Text of the last search sent, so unchanged text does not trigger a repeat search.
     */
    private var lastQuery = ""
    private lateinit var addressSearchInput: AutoCompleteTextView
    private lateinit var amap: AMap
    private lateinit var locationClient: AMapLocationClient
    /**
     * Filled only by a successful location result. Submit requires it and sends its lat, lng and
     * address.
     */
    private var locationInfo: LocationInfo? = null

    /**
     * Indexes of the default-value tags in the order they were switched on. Each index appears at
     * most once, because a click removes an index that is already present.
     */
    private val clickedIndexes = ArrayList<Int>()
    /**
     * Spinner text of the picked customer, including the (completed/total) suffix, which
     * trimCustomerName strips before sending.
     */
    private var customerNameSelection = ""


    /**
     * Set by the date dialog's confirm button for the start and end date fields, and compared on
     * submit when exactly two date controls are configured.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Counts configured controls whose id contains date. It is reset at the top of onCreate
     * because the configuration loop increments it once per control.
     */
    private var dateComponentCount = 0

    /**
     * Comma-joined tag texts from clickedIndexes. On submit it is merged with the typed text for
     * the result field.
     */
    private var defaultValueSelected = ""
    /**
     * Picked images in pick order, capped at five by setupImages and sent along with the request.
     */
    internal val images = LinkedList<ImagesMapping>()
    /**
     * Created at construction with this activity. Its onFileSelected callback is replaced on every
     * tap of the add button.
     */
    private val storage = SimpleStorageHelper(this)


    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Survey link from the selection result. updateSurveyLink shows it only for the wj task type
     * and only when it is non-empty.
     */
    private var surveyLink: String? = ""
    private lateinit var copyButton: View
    private lateinit var linkView: EditText


    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dateComponentCount = 0
        setContentView(R.layout.activity_create_task_log)
        // The !! stops the screen from starting without a task_type extra. Every later branch keys
        // off this value.
        taskType = intent.getStringExtra("task_type")!!
        taskCodeValueView = findViewById(R.id.task_log_code_value)

        addressSearchInput = findViewById(R.id.task_log_address_search)

        // Registered in onCreate, before the activity starts, as the result API requires. On
        // RESULT_OK the result carries the selected task code, optional region, product,
        // manufacture and survey link, and a JSON map from customer names to SubTaskData that
        // rebuilds the customer spinner.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == RESULT_OK) {
                taskCode = it.data?.getStringExtra("code")!!
                taskCodeValueView.text = taskCode
                val region = it.data?.getStringExtra("region")
                val product = it.data?.getStringExtra("product")
                val manufacture = it.data?.getStringExtra("manufacture")
                val subTask = it.data?.getStringExtra("subTask")
                surveyLink = it.data?.getStringExtra("survey")
                // Gson returns null for a null subTask string, and setupSubTasks treats a null map
                // as free-text customer entry.
                val customerMap: Map<String, SubTaskData>? = gson.fromJson(
                    subTask,
                    object : TypeToken<Map<String, SubTaskData>>() {}.type
                )
                setupSubTasks(customerMap)
                val regionValue: TextView? = findViewById(R.id.task_log_region_value)
                val productValue: TextView? = findViewById(R.id.task_log_product_value)
                val manufactureValue: TextView? = findViewById(R.id.task_log_manufacture_value)
                // Each value is written only when both the extra and the view are present.
                if (region != null && regionValue != null) {
                    regionValue.text = region
                }
                if (product != null && productValue != null) {
                    productValue.text = product
                }
                if (manufacture != null && manufactureValue != null) {
                    manufactureValue.text = manufacture
                }
                println(surveyLink)
                // Runs again so the link field and copy button reflect the newly received link.
                updateSurveyLink()
            }
        }


        setupAppBar()

        // Starts with a null map, so a task type other than wj shows the free-text customer input
        // until a task is selected.
        setupSubTasks(null)
        val configuration = TaskLogInputConfigurationCollectionRepo.getConfiguration(taskType)
        configuration?.title?.let { setActionBarTitle(it) }
        setupLocationInput(savedInstanceState)
        // Every field id known to the repository. The loop below removes each configured control,
        // and whatever remains is hidden.
        val ids =
            TaskLogInputConfigurationCollectionRepo.getAllFields()
                .toMutableSet() // make modifiable

        // Tapping the code opens TaskFeedbackActivity in selection mode. Its result is handled by
        // the launcher above.
        findViewById<TextView>(R.id.task_log_code_value).setOnClickListener {
            intent = Intent(this, TaskFeedbackActivity::class.java)
            intent.putExtra("task_type", taskType)
            intent.putExtra("activity_use", "selection")
            launcher.launch(intent)
        }
        copyButton = findViewById(R.id.task_log_result_copy)
        linkView = findViewById(R.id.task_log_result_value)
        // Called before the configuration loop, which may call it again for the result field. It
        // resets the views and then reapplies them, so repeated calls leave the same state.
        updateSurveyLink()
        // Views for each configured control are found by naming convention: <controllerId>_title,
        // _required and _value. Required markers for optional fields are made INVISIBLE rather
        // than GONE, so they keep their space.
        configuration!!.configurations.forEach { config ->
            val controllerId = config.controllerId
            val titleView = findViewById<TextView>(getResourceId("${controllerId}_title"))
            titleView.text = config.titleText
            val requiredView = findViewById<View>(getResourceId("${controllerId}_required"))
            if (config.required) {
                requiredView?.visibility = View.VISIBLE
            } else {
                requiredView?.visibility = View.INVISIBLE
            }
            val valueView = findViewById<View>(getResourceId("${controllerId}_value"))

            // The control kind is chosen first by id and then by the runtime type of the _value
            // view. For wj with a link, the result field shows the link instead of a hint.
            if (controllerId == "task_log_images") {
                setupImages()
            } else if (controllerId == "task_log_result" && taskType == "wj" && surveyLink != null && surveyLink != "") {
                updateSurveyLink()
            } else if (valueView is TextView || valueView is EditText) {
                valueView.hint = "请输入${config.titleText}"
                if (config.inputLimit > 0) {
                    valueView.filters = arrayOf(InputFilter.LengthFilter(config.inputLimit))
                }

                // task_log_result_value_selection
                if (config.controllerId == "task_log_result" && config.defaultValue != null) {
                    // Default values for the result field become toggleable tags shown beside the
                    // free-text input.
                    setupClickableSpan(config.defaultValue)
                }

            } else if (valueView is Spinner) {
                setupSpinnerData(config, valueView)
            }
            // Any id containing date gets a picker dialog and counts toward the two-date check in
            // handleSubmit.
            if (controllerId.contains("date")) {
                setupDatePicker(controllerId)
                dateComponentCount += 1
            }
            ids.remove(controllerId)
        }
        // Controls missing from this task type's configuration are hidden together with their
        // _wrapper rows. The ?. tolerates names that have no view.
        ids.forEach {
            val inputView = findViewById<View>(getResourceId(it))
            inputView?.visibility = View.GONE
            val layoutWrapper = findViewById<View>(getResourceId("${it}_wrapper"))
            layoutWrapper?.visibility = View.GONE
        }
        // Only attaches the click listener. All validation happens on each click.
        handleSubmit(taskType, configuration)
    }

    // The map follows the screen's lifecycle; the location client is released with the screen.
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map).onDestroy()
        // lateinit, assigned in setupLocationInput during onCreate.
        locationClient.onDestroy()
    }

    /**
     * Shows the customer-name row only for task types other than wj. With a map it offers a
     * spinner of customer names, and without one it offers a free-text input.
     */
    private fun setupSubTasks(customerMap: Map<String, SubTaskData>?){
        val titleView = findViewById<View>(R.id.task_log_customer_name_line)
        if (taskType == "wj") {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            val valueView = findViewById<Spinner>(R.id.task_log_customer_name_value)
            val moreIcon = findViewById<View>(R.id.task_log_customer_name_more)
            val valueOthers = findViewById<EditText>(R.id.task_log_customer_name_others)

            if (customerMap != null) {
                valueOthers?.visibility = View.GONE
                valueView.visibility = View.VISIBLE
                moreIcon.visibility = View.VISIBLE

                // Position 0 holds the hint entry. Real customers start at position 1, each
                // labelled by generateCustomerNameString.
                val adapter = SpinnerHintAdapter(this, R.layout.layout_spinner_simple_item)
                adapter.add("请选择客户名称")
                customerMap.keys.forEach {
                    adapter.add(generateCustomerNameString(customerMap, it))
                }
                adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item)
                valueView.adapter = adapter

                valueView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Picking the hint at position 0 only turns its text grey.
                        // customerNameSelection keeps whatever entry was last picked.
                        if (position != 0) {
                            (parent?.getChildAt(0) as TextView).setTextColor(
                                ContextCompat.getColor(this@CreateTaskLogActivity, R.color.black)
                            )
                            customerNameSelection = adapter.getItem(position) as String
                        } else {
                            (parent?.getChildAt(0) as TextView).setTextColor(
                                ContextCompat.getColor(this@CreateTaskLogActivity, android.R.color.darker_gray)
                            )
                        }
                    }

                }
                // Starting at the hint means the form begins with no customer chosen.
                valueView.setSelection(0)
            } else {
                valueOthers?.visibility = View.VISIBLE
                valueView.visibility = View.GONE
                valueOthers?.hint = "请输入客户名称"
                moreIcon.visibility = View.GONE
            }


        }
    }

    /**
     * Resets the link field to editable and hides the copy button. Then, for wj with a non-empty
     * link, it fills and locks the field and shows the copy button, which puts the link on the
     * clipboard.
     */
    private fun updateSurveyLink(){
        linkView.isEnabled = true
        copyButton.visibility=View.GONE
        if (taskType == "wj" && surveyLink != null && surveyLink != "") {
            copyButton.visibility=View.VISIBLE
            linkView.setText(surveyLink, TextView.BufferType.NORMAL)
            linkView.isEnabled = false
            copyButton.setOnClickListener {
                val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("问卷链接", surveyLink)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Example: key Acme with completed 2 and total 5 gives Acme(2/5). The !! relies on the key
     * coming from the map's own key set, as it does in setupSubTasks.
     */
    private fun generateCustomerNameString(map: Map<String, SubTaskData>, key: String): String {
        val data = map[key]!!
        return "${key}(${data.completed}/${data.total})"
    }

    /**
     * Renders each default value as a tappable tag followed by a space. A tap switches that index
     * in clickedIndexes on or off and rebuilds defaultValueSelected in toggle order, joined by the
     * full-width comma. It then invalidates the view so that updateDrawState repaints selected
     * tags with a blue background and white text.
     */
    private fun setupClickableSpan(values: List<String>){
        val selectionView = findViewById<TextView>(R.id.task_log_result_value_selection)
        val text = SpannableStringBuilder()

        // LinkMovementMethod routes touches on the text to the ClickableSpan objects.
        selectionView.movementMethod = LinkMovementMethod.getInstance()
        for (index in 0 until values.size){
            val str = values[index]
            val spannableString = SpannableString(str)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (clickedIndexes.contains(index)) {
                        clickedIndexes.remove(index)
                    } else {
                        clickedIndexes.add(index)
                    }
                    if (clickedIndexes.isNotEmpty()) {
                        // Example: values A, B, C tapped as C and then A give C，A. Tapping C again
                        // leaves just A.
                        val sb = StringBuilder()
                        clickedIndexes.forEach {
                            sb.append(values[it])
                            // Works as a last-item test because each index appears only once in
                            // clickedIndexes.
                            if (clickedIndexes.last() != it){
                                sb.append("，")
                            }
                        }
                        defaultValueSelected = sb.toString()
                    } else {
                        defaultValueSelected = ""
                    }
                    widget.invalidate()  // Refresh the TextView to update the color
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (clickedIndexes.contains(index)) {
                        ds.bgColor = ContextCompat.getColor(this@CreateTaskLogActivity, android.R.color.holo_blue_light)
                        ds.color = ContextCompat.getColor(this@CreateTaskLogActivity, R.color.white)
                    } else {
                        ds.bgColor = ContextCompat.getColor(this@CreateTaskLogActivity, R.color.white)
                        ds.color = ContextCompat.getColor(this@CreateTaskLogActivity, R.color.tag_gray)  // 默认字体颜色
                    }
                }
            }
            // The span covers the whole tag but not the space appended after it.
            spannableString.setSpan(clickableSpan, 0, str.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.append(spannableString)
            text.append(" ")
        }
        selectionView.text = text
    }

    /**
     * Removes every (digits/digits) group, so Acme(2/5) becomes Acme.
     */
    private fun trimCustomerName(value: String): String{
        val regex = Regex("\\(\\d+/\\d+\\)")
        return regex.replace(value, "")
    }

    /**
     * Cleared at the start of a submit and restored by resetSubmitButton on any failure, so repeat
     * taps are ignored while a request is pending.
     */
    private var buttonAvailable = true
    private fun handleSubmit(
        taskTypeAbbreviation: String,
        configuration: TaskLogInputConfigurationCollection
    ) {
        val submit = findViewById<View>(R.id.create_task_log_submit)
        submit.setOnClickListener {
            if (!buttonAvailable) {
                return@setOnClickListener
            }
            buttonAvailable = false
            val requestBody = JsonObject()
            requestBody.addProperty("task_type_abbr", taskTypeAbbreviation)
            // The customer check runs first, and its result seeds isValid.
            var isValid = setCustomerNameValue(requestBody)
            if (taskCode.trim() != "") {
                requestBody.addProperty("task_id", taskCode)
            } else {
                Toast.makeText(this, "请选择任务编号", Toast.LENGTH_SHORT).show()
                isValid=false
            }

            // Fields are processed in configuration order. Once isValid is false, return@forEach
            // skips the remaining fields, so no further field raises a toast.
            configuration.configurations.forEach {
                if (!isValid) {
                    return@forEach
                }
                val inputView =
                    findViewById<View>(getResourceId("${it.controllerId}_value"))
                // task_log_extra2 joins three lines into labelled segments. For example, only
                // line0 filled with X gives 剂型：X；. All three lines empty fails the submit.
                val value = if (it.controllerId == "task_log_extra2") {
                    val valueLine0 = findViewById<TextView>(R.id.task_log_extra2_line0_value).text.toString()
                    val valueLine1 = findViewById<TextView>(R.id.task_log_extra2_line1_value).text.toString()
                    val valueLine2 = findViewById<TextView>(R.id.task_log_extra2_line2_value).text.toString()
                    val sb = StringBuilder()
                    var isEmpty = true
                    if (valueLine0.trim() != ""){
                        isEmpty = false
                        sb.append("剂型："+valueLine0+"；")
                    }
                    if (valueLine1.trim() != ""){
                        isEmpty = false
                        sb.append("规格："+valueLine1+"；")
                    }
                    if (valueLine2.trim() != ""){
                        isEmpty = false
                        sb.append("其他："+valueLine2+"；")
                    }
                   if (!isEmpty) {
                       sb.toString()
                   } else {
                       isValid = false
                       Toast.makeText(this, "请输入竞品产品明细", Toast.LENGTH_SHORT).show()
                       ""
                   }
                } else if (it.controllerId == "task_log_result" && it.defaultValue != null) {
                    // The result value joins the selected tags and the typed text. Tags A，B plus
                    // typed note give A，B，note. Either part alone is sent as it is, and both empty
                    // fails.
                    val tempValue = findViewById<TextView>(R.id.task_log_result_value).text.toString().trim()
                    if (tempValue.trim() == "" && defaultValueSelected.trim() == ""){
                        isValid = false
                        Toast.makeText(this, "请输入${it.titleText}", Toast.LENGTH_SHORT).show()
                        ""
                    } else if (tempValue.trim() == ""){
                        defaultValueSelected
                    } else if (defaultValueSelected.trim() == ""){
                        tempValue.trim()
                    } else {
                        defaultValueSelected.trim() + "，" + tempValue.trim()
                    }
                }else if (inputView is TextView) {
                    // Any other TextView or EditText control sends its raw text without trimming.
                    inputView.text.toString()
                } else if (inputView is Spinner) {
                    // Position 0 is the hint. An option containing 其他 sends the text of the
                    // matching _value_others input instead of the option text.
                    if (inputView.selectedItemPosition != 0) {
                        val itemValue = inputView.selectedItem as String
                        if (itemValue.contains("其他")) {
                            findViewById<EditText>(getResourceId("${it.controllerId}_value_others")).text.toString()
                        } else {
                            itemValue
                        }
                    } else {
                        isValid = false
                        Toast.makeText(this, "请选择${it.titleText}", Toast.LENGTH_SHORT).show()
                        ""
                    }

                } else {
                    ""
                }
                // The 【空】 path skips doValidate and leaves isValid as it was. An empty value here
                // fails the submit only where its branch above has set isValid = false.
                if (useDefaultValueIfValueEmpty(it) && value == "") {
                    requestBody.addProperty(it.titleText, "【空】")
                } else {
                    // Because && short-circuits, doValidate runs only while isValid is still true,
                    // so at most one prompt appears here. Each accepted value is stored under the
                    // field's titleText as the key.
                    isValid = isValid && doValidate(value, it)
                    if (isValid){
                        requestBody.addProperty(it.titleText, value) // save value
                    }
                }
                // The check only runs when exactly two date fields are configured. It relies on
                // task_log_start_date coming before task_log_end_date in configuration order, so a
                // passing isValid means both pickers have set their dates. Only an end before the
                // start is rejected, so equal times pass.
                if (dateComponentCount == 2) { // check date
                    if (isValid && it.controllerId == "task_log_end_date" && endDate!!.before(startDate!!)) {
                        isValid = false
                        Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // A location result is required. A POI picked from the search only moves the map and
            // does not change locationInfo.
            if (isValid) {
                if (locationInfo == null) {
                    Toast.makeText(this, "需要获取当前位置", Toast.LENGTH_SHORT).show()
                    isValid = false
                } else {
                    // The bracketed names are used as-is as property keys in the JSON body.
                    requestBody.addProperty("location[lat]", "${locationInfo!!.lat}")
                    requestBody.addProperty("location[lng]", "${locationInfo!!.lng}")
                    requestBody.addProperty("location[address_name]", "${locationInfo!!.address}")
                }
            }
            if (isValid) {
                // The !! throws when no user token is stored. Images are passed alongside the JSON
                // body.
                RequestDispatcher().createTaskLog(
                    UserDataStorage.getUserToken(this)!!,
                    requestBody, images,
                    object : RequestCallback<EmptyResponse> {
                        @SuppressLint("SetTextI18n")
                        override fun onResponse(t: EmptyResponse?) {
                            // A null response or a non-zero code shows the server message and
                            // re-enables submit. Success closes the screen without re-enabling it.
                            if (t == null || t.code != 0) {
                                Toast.makeText(
                                    this@CreateTaskLogActivity,
                                    t?.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                resetSubmitButton()
                                return
                            }

                            Toast.makeText(
                                this@CreateTaskLogActivity,
                                "操作成功",
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                )
            } else {
                resetSubmitButton()
            }
        }
    }

    /**
     * Checks sources in order: first a picked spinner entry, while the spinner is shown, then
     * non-empty free text, while that input is shown. Without either, task types other than wj
     * fail with a toast, while wj passes without a customer name.
     */
    private fun setCustomerNameValue(requestBody: JsonObject): Boolean{
        val valueOthers = findViewById<EditText>(R.id.task_log_customer_name_others)
        val valueView = findViewById<View>(R.id.task_log_customer_name_value)
        if (customerNameSelection != "" && valueView.visibility == View.VISIBLE){
            requestBody.addProperty("客户名称", trimCustomerName(customerNameSelection))
            return true
        } else if (valueOthers.visibility == View.VISIBLE && valueOthers.text.toString() != ""){
            requestBody.addProperty("客户名称", valueOthers.text.toString())
            return true
        } else if (taskType != "wj") {
            Toast.makeText(this, "请输入客户名称", Toast.LENGTH_SHORT).show()
            return false
        } else {
            return true
        }
    }

    private fun resetSubmitButton() {

        buttonAvailable = true
    }


    // Empty non-date inputs, and inputs with a default value or options, are sent as 【空】 instead of being validated.
    private fun useDefaultValueIfValueEmpty(config: TaskLogInputConfiguration): Boolean {
        // Example: task_log_start_date with no default and no options returns false, so an empty
        // date goes through doValidate and fails. A control whose id lacks date always returns
        // true.
        return !config.controllerId.contains("date") || config.defaultValue != null || config.valueOptions != null
    }

    /**
     * Shared check for values not sent as 【空】. A null value, or one that is blank after trimming,
     * fails with a prompt naming the field.
     */
    private fun doValidate(value: CharSequence?, config: TaskLogInputConfiguration): Boolean {
        if (value == null || value.trim().toString() == "") {
            Toast.makeText(this, "请输入${config.titleText}", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }


    /**
     * Redraws the image rows from images and re-arms the add button. It calls itself after each
     * add or removal, and at five images the add button disappears.
     */
    internal fun setupImages() {
        val addButton = findViewById<View>(R.id.task_log_images_upload)
        if (images.size >= 5) {
            addButton.visibility = View.GONE
        } else {
            addButton.visibility = View.VISIBLE
            addButton.setOnClickListener {
                // Replaced on every tap so the callback sees the current list. Only the first
                // picked file is used.
                storage.onFileSelected = onFileSelected@{ requestCode, members ->
                    run {
                        // Accepts only names ending in jpg, png or jpeg, compared
                        // case-sensitively.
                        if (!members[0].name!!.endsWith("jpg")
                            && !members[0].name!!.endsWith("png")
                            && !members[0].name!!.endsWith("jpeg")
                        ) {
                            Toast.makeText(this, "请选择图片文件", Toast.LENGTH_SHORT).show()
                            return@onFileSelected
                        }

                        // The whole file is read into memory, and use closes the stream. A null
                        // stream leaves the list unchanged.
                        val inputStream = members[0].openInputStream(this)
                        if (inputStream != null) {
                            images.add(
                                ImagesMapping(
                                    members[0].name!!,
                                    inputStream.use { ByteStreams.toByteArray(it) }
                                )
                            )
                            setupImages()
                        }
                    }
                }
                // The request code is 3000 plus the current count, so the first pick uses 3000.
                storage.openFilePicker(3000 + images.size, false)
            }
        }
        // Five fixed rows, task_log_image_1 to task_log_image_5, mirror the list by position.
        for (i in 0 until 5) {
            val lineInput = findViewById<View>(getResourceId("task_log_image_${(i + 1)}_line"))
            if (images.size > i) {
                lineInput?.visibility = View.VISIBLE
                val image = images[i]
                val nameTextView = lineInput?.findViewById<TextView>(
                    getResourceId("task_log_image_${(i + 1)}")
                )
                nameTextView?.text = image.fileName

                lineInput?.findViewById<View>(getResourceId("task_log_image_${(i + 1)}_action"))
                    ?.let {
                        it.setOnClickListener {
                            // i is the row position. The redraw after a removal rebinds every row
                            // to the shifted list.
                            images.removeAt(i)
                            setupImages()
                        }
                    }
            } else {
                lineInput?.visibility = View.GONE
            }
        }
    }

    /**
     * Last millisecond of today in the default time zone. It serves as the picker's maxDate, so
     * today stays selectable and later days do not.
     */
    private fun getEndOfDay(): Long {
        val todayEnd = Calendar.getInstance()
        todayEnd[Calendar.HOUR_OF_DAY] = 23
        todayEnd[Calendar.MINUTE] = 59
        todayEnd[Calendar.SECOND] = 59
        todayEnd[Calendar.MILLISECOND] = 999
        return todayEnd.timeInMillis
    }

    /**
     * Opens a dialog for the date control, and for bf and wj it also picks hour and minute in
     * 24-hour form. Confirming writes the display text, and stores the time in startDate or
     * endDate when the id is one of those two.
     */
    private fun setupDatePicker(controllerId: String) {
        val valueView = findViewById<View>(getResourceId("${controllerId}_value"))
        valueView.setOnClickListener {
            val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
            val inflater = this@CreateTaskLogActivity.layoutInflater
            val layout = inflater.inflate(R.layout.layout_date_time_picker, null)
            val timePicker = layout.findViewById<TimePicker>(R.id.time_picker)
            when (taskType) {
                "bf" -> {
                    timePicker.visibility = View.VISIBLE
                }
                "wj" -> {
                    timePicker.visibility = View.VISIBLE
                }
                else -> {
                    timePicker.visibility = View.GONE
                }
            }
            val datePicker = layout.findViewById<DatePicker>(R.id.date_picker)
            datePicker.maxDate = getEndOfDay() // 获取今天的结束时间

            timePicker.setIs24HourView(true)
            builder.setView(layout)
            // Opens on the value previously confirmed for this field, or on the current time.
            val presetCalendar = getPresetCalendar(controllerId)
            datePicker.updateDate(
                presetCalendar.get(Calendar.YEAR),
                presetCalendar.get(Calendar.MONTH),
                presetCalendar.get(Calendar.DAY_OF_MONTH)
            )
            timePicker.hour = presetCalendar.get(Calendar.HOUR_OF_DAY)
            timePicker.minute = presetCalendar.get(Calendar.MINUTE)

            // 设置对话框的按钮
            builder.setPositiveButton("确定") { dialog, _ ->
                val date = Calendar.getInstance()
                // clear zeroes every field, so seconds and milliseconds stay zero and the
                // comparison in handleSubmit works at minute precision at most.
                date.clear()
                val monthOfYear = datePicker.month
                val year = datePicker.year
                val dayOfMonth = datePicker.dayOfMonth
                when (taskType) {
                    "bf", "wj" -> {
                        // Example: 9:05 shows as 09:05. DatePicker months start at 0, which is why
                        // the display text uses month + 1.
                        val hour = String.format("%02d", timePicker.hour)
                        val minute = String.format("%02d", timePicker.minute)
                        updateDateText(
                            controllerId,
                            "$year/${monthOfYear + 1}/$dayOfMonth $hour:$minute"
                        )
                        date.set(
                            year,
                            monthOfYear,
                            dayOfMonth,
                            timePicker.hour,
                            timePicker.minute
                        )
                    }
                    else -> {
                        updateDateText(
                            controllerId,
                            "$year/${monthOfYear + 1}/$dayOfMonth"
                        )
                        // The cleared calendar puts the date at midnight, so two dates on the same
                        // day are equal.
                        date.set(
                            year,
                            monthOfYear,
                            dayOfMonth
                        )
                    }
                }
                // Other date ids update only their text and never feed the end-before-start check.
                if (controllerId == "task_log_start_date") {
                    startDate = date.time
                } else if (controllerId == "task_log_end_date") {
                    endDate = date.time
                }
                dialog.dismiss()
            }

            builder.setNegativeButton("取消") { dialog, _ ->
                dialog.cancel()
            }

            builder.show()
        }
    }

    private fun getPresetCalendar(controllerId: String): Calendar {
        val presetCalendar = Calendar.getInstance()
        if (controllerId == "task_log_start_date" && startDate != null) {
            presetCalendar.time = startDate!!
        } else if (controllerId == "task_log_end_date" && endDate != null) {
            presetCalendar.time = endDate!!
        }
        return presetCalendar
    }

    private fun updateDateText(controllerId: String, text: String) {
        findViewById<TextView>(getResourceId("${controllerId}_value")).text = text
    }

    /**
     * Fills the spinner with a hint at position 0 followed by valueOptions, if any. Each selection
     * greys or blackens the shown text and toggles the matching 其他 input.
     */
    private fun setupSpinnerData(
        config: TaskLogInputConfiguration,
        valueView: Spinner
    ) {
        val adapter = SpinnerHintAdapter(this, R.layout.layout_spinner_simple_item)
        adapter.add("请选择${config.titleText}")
        config.valueOptions?.let { adapter.addAll(it) }
        adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item)
        valueView.adapter = adapter
        valueView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position != 0) {
                    (parent?.getChildAt(0) as TextView).setTextColor(
                        ContextCompat.getColor(this@CreateTaskLogActivity, R.color.black)
                    )
                } else {
                    (parent?.getChildAt(0) as TextView).setTextColor(
                        ContextCompat.getColor(this@CreateTaskLogActivity, android.R.color.darker_gray)
                    )
                }

                val item = adapter.getItem(position)
                handleSpinnerSelectOthersItem(item, config)
            }

        }
        valueView.setSelection(0)
    }

    /**
     * Looks up <controllerId>_value_others. The ?. covers controls that have no such input.
     */
    private fun handleSpinnerSelectOthersItem(item: String?, config: TaskLogInputConfiguration) {
        val othersInputView = findViewById<EditText>(getResourceId("${config.controllerId}_value_others"))
        if (item != null && item.contains("其他")) {
            othersInputView?.visibility = View.VISIBLE
        } else {
            othersInputView?.visibility = View.GONE
        }
        othersInputView?.hint = "请输入${config.titleText}"
    }

    /**
     * Sets up the map's my-location layer, then a single high-accuracy location request with
     * address lookup. A successful result updates the location text, locationInfo and the camera,
     * and errors are ignored.
     */
    private fun setupLocationInput(savedInstanceState: Bundle?) {
        val map = findViewById<MapView>(R.id.map)
        map.onCreate(savedInstanceState)
        map.map.uiSettings.isZoomControlsEnabled = false
        map.map.isMyLocationEnabled = true // 显示定位层并且可以触发定位
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.showMyLocation(true) // 显示定位小蓝点
        map.map.myLocationStyle = myLocationStyle
        amap = map.map
        // Privacy consent is recorded before the location client is created.
        AMapLocationClient.updatePrivacyAgree(application, true)
        AMapLocationClient.updatePrivacyShow(application, true, true)
        locationClient = AMapLocationClient(applicationContext)
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        option.isOnceLocation = true
        option.isOnceLocationLatest = true
        option.isNeedAddress = true
        locationClient.setLocationOption(option)
        locationClient.setLocationListener {
            if (it == null || it.errorCode != 0) return@setLocationListener
            findViewById<TextView>(R.id.task_log_location_value).text =
                "${it.address} (${it.latitude} , ${it.longitude})"
            locationInfo = LocationInfo(it.latitude, it.longitude, it.address)
            map.map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(it.latitude, it.longitude),
                    15f
                )
            )
        }
        // The refresh action restarts the one-shot request, and stopping first ends any request
        // still running.
        findViewById<View>(R.id.task_log_location_action).setOnClickListener {
            locationClient.stopLocation()
            locationClient.startLocation()
        }

        locationClient.stopLocation()
        locationClient.startLocation()
        // No search runs while text equals the last query or while selectedText is true, which it
        // becomes after a suggestion is picked, until the next change of the text.
        addressSearchInput.afterTextChanged {
            // Each new text starts an async search for up to 10 POIs with no type or city filter.
            // Results arrive in onPoiSearched.
            if (it != lastQuery && !selectedText) {
                val query = PoiSearch.Query(it, "", "")
                query.pageSize = 10
                val poiSearch = PoiSearch(this, query)
                poiSearch.setOnPoiSearchListener(this)
                poiSearch.searchPOIAsyn()
                lastQuery = it
            }
            selectedText = false

        }
    }

    /**
     * Resolves an id name by reflection on the generated R.id class, and unknown names give 0.
     * getInt reads a static field, so the object passed to it is ignored.
     */
    private fun getResourceId(resourceName: String): Int {
        return try {
            val field = R.id::class.java.getDeclaredField(resourceName)
            field.getInt(field)
        } catch (e: Exception) {
            0
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem, resultCode: Int) {
    }

    /**
     * Each successful result replaces the suggestion adapter and the item-click handler, then
     * opens the dropdown.
     */
    override fun onPoiSearched(result: PoiResult?, resultCode: Int) {
        // 1000: search succeeded
        if (resultCode == 1000 && result != null) {
            val pois = result.pois
            val adapter =
                PoiSearchAdapter(
                    this,
                    R.layout.layout_spinner_simple_item,
                    pois
                )
            addressSearchInput.setAdapter(adapter)
            addressSearchInput.setOnItemClickListener { _, _, position, _ ->
                selectedText = true
                // pois is the list captured with this result, so its positions match the
                // adapter's.
                updateMapLocation(pois[position])
            }
            addressSearchInput.showDropDown()
        }

    }

    /**
     * Adds a marker for the picked place, zooms to it at level 15, and shows its title and
     * coordinates. Earlier markers stay on the map.
     */
    private fun updateMapLocation(p: PoiItem) {
        val location = LatLng(p.latLonPoint.latitude, p.latLonPoint.longitude)
        amap.addMarker(MarkerOptions().position(location).title(p.title))
        amap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                location,
                15f
            )
        )
        findViewById<TextView>(R.id.task_log_location_value).text =
            "${p.title} (${location.latitude} , ${location.longitude})"
    }
}
