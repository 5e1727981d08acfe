/*
 * Tests of the task-log form: opening it from the Work tab for each task type, filling its rows,
 * and checking what the BackendServer stores on submit. PickedFiles is registered under the
 * "picked" authority before each test, so the form's document picker can be answered with content
 * URIs naming files written to the temp folder. Helpers act as the user and the system: locate
 * feeds a GPS fix to the shadow LocationManager, pickTask and pickFile hand the activity a result,
 * pickDate drives the date dialog, and tapTag clicks spans in a TextView. Helpers idle the main
 * looper where the form reacts on it, and submitted reads the server's single stored log once the
 * activity finishes.
 */
package com.melvilix.holoSecond.cloud

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.melvilix.holoSecond.cloud.data.model.TaskLogInputConfigurationCollectionRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The document picker's side: serves files of the temp folder by name, as images. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * Builds one row holding only the requested columns in their order: DISPLAY_NAME gets the
     * URI's last path segment, any other column gets the MIME type.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            addRow(projection!!.map { if (it == OpenableColumns.DISPLAY_NAME) uri.lastPathSegment else getType(uri) })
        }
    /**
     * Every URI reports the same image type, whatever the file's name.
     */
    override fun getType(uri: Uri) = "image/png"
    /**
     * Opens the named file read-only from java.io.tmpdir, where pickFile writes it first, so the
     * name in the URI must match a file already written.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(System.getProperty("java.io.tmpdir"), uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Writes are not supported: insert gives no URI and delete and update touch no rows.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CreateTaskLogTest : ServerTestBase() {
    private lateinit var create: CreateTaskLogActivity
    /**
     * A getter, so the service is fetched again on each use.
     */
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    @Before
    fun setUpDevice() {
        // Registers the provider under "picked", the authority in pickFile's URIs.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
    }

    private fun locate(latitude: Double, longitude: Double) {
        // Grants fine location and enables GPS before simulating, so the fix can be delivered and
        // kept as the provider's last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
        })
    }

    /** Opens the Work tab's "new" button of the type. */
    private fun open(key: String) {
        val main = logIn()
        // The button id is resolved by name as work_<key>_new, the pattern the Work tab uses.
        main.findViewById<View>(app.resources.getIdentifier("work_${key}_new", "id", app.packageName)).performClick()
        create = follow(main)
    }

    /**
     * The view type comes from the caller's expected type.
     */
    private fun <T : View> view(id: Int): T = create.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Runs the tasks already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun select(id: Int, position: Int) {
        view<Spinner>(id).setSelection(position)
        // setSelection delivers its selection callback through the looper, so idle lets the form
        // react before the next step.
        idle()
    }

    /** Taps the task code and picks the task in the task list that opens for selection. */
    private fun pickTask(code: String) {
        view<View>(R.id.task_log_code_value).performClick()
        // peek leaves the request queued so follow can still build it and receiveResult can match
        // the result to that same intent.
        val request = shadowOf(create).peekNextStartedActivityForResult().intent
        val feedback = follow<TaskFeedbackActivity>(create)
        card(feedback, code).performClick()
        // Passes the picker's result code and intent back against the original request, as the
        // system would on return.
        shadowOf(create).receiveResult(request, shadowOf(feedback).resultCode, shadowOf(feedback).resultIntent)
        idle()
    }

    private fun pickDate(id: Int, day: Int) {
        view<View>(id).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months are zero-based, so 10 is the eleventh month; only the day varies
        // between calls.
        dialog.findViewById<DatePicker>(R.id.date_picker)!!.updateDate(2026, 10, day)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps the result row's preset tag at index. */
    private fun tapTag(index: Int) {
        val tags = view<TextView>(R.id.task_log_result_value_selection)
        (tags.text as Spanned).getSpans(0, tags.text.length, ClickableSpan::class.java)[index].onClick(tags)
    }

    private fun pickFile(name: String) {
        // The file holds its own name, so uploaded bytes can later be compared with the name.
        File(System.getProperty("java.io.tmpdir"), name).writeText(name)
        view<View>(R.id.task_log_images_upload).performClick()
        // Consumes the picker request that the upload button started.
        val picker = shadowOf(create).nextStartedActivityForResult
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked/$name")))
        idle()
    }

    private fun submit(): String? {
        view<View>(R.id.create_task_log_submit).performClick()
        // Returns the latest toast, which for the form's checks is the message shown by this
        // click.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Requires exactly one stored log; single throws if there are none or several.
     */
    private fun submitted(): Map<String, String> {
        submit()
        waitFor { create.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        return server.taskLogs.single().fields
    }

    @Test
    fun visitLogReachesTheServerWithTheValuesEntered() {
        locate(31.2, 121.4)
        open("visit")
        assertEquals("拜访任务", text(R.id.actionbar_title))
        pickTask("BF001")
        assertEquals(listOf("华东区", "复方丹参片"), listOf(text(R.id.task_log_region_value), text(R.id.task_log_product_value)))
        val customers = view<Spinner>(R.id.task_log_customer_name_value)
        // Position 0 is the prompt; each customer follows with its counts in parentheses.
        assertEquals(listOf("请选择客户名称", "人民医院(1/5)", "中心医院(0/5)"), (0 until customers.count).map { customers.getItemAtPosition(it) })
        select(R.id.task_log_customer_name_value, 1)
        view<EditText>(R.id.task_log_extra1_value).setText("王主任")
        select(R.id.task_log_extra3_value, 1)
        pickDate(R.id.task_log_start_date_value, 1)
        pickDate(R.id.task_log_end_date_value, 2)
        // Tags are tapped second then first, and the submitted result lists them in that tap order
        // joined by the full-width comma.
        tapTag(1)
        tapTag(0)
        pickFile("visit.jpg")
        pickFile("front.png")
        val search = view<AutoCompleteTextView>(R.id.task_log_address_search)
        search.setText("医院")
        idle()
        // Suggestions for the typed text are ready only after idling.
        assertEquals(listOf("人民医院", "中心医院门诊部"), (0 until search.adapter.count).map { search.adapter.getItem(it) })
        // Choosing the second suggestion moves the map camera to that place's coordinates.
        search.onItemClickListener.onItemClick(null, null, 1, 0)
        assertEquals(LatLng(30.5728, 104.0668), view<MapView>(R.id.map).map.cameraTarget)
        locate(31.3, 121.5)
        // The location button reads the newer fix, so the submitted latitude is 31.3, not the
        // first 31.2.
        view<View>(R.id.task_log_location_action).performClick()
        idle()
        assertEquals(" (31.3 , 121.5)", text(R.id.task_log_location_value))
        val fields = submitted()
        assertEquals(
            listOf("BF001", "人民医院", "王主任", "面谈", "已留资料，已介绍产品", "31.3"),
            listOf("task_id", "客户名称", "拜访对象", "拜访方式", "拜访结果", "location[lat]").map { fields[it] }
        )
        // The start time holds the picked day plus a time of day as two-digit hours and minutes.
        assertTrue(fields["开始时间"]!!.matches(Regex("2026/11/1 \\d\\d:\\d\\d")))
        // Images are stored apart from the fields as name and bytes, in pick order, and each body
        // equals its name as pickFile wrote it.
        val images = server.taskLogs.single().images.map { it.first to String(it.second) }
        assertEquals(listOf("visit.jpg" to "visit.jpg", "front.png" to "front.png"), images)
        // No image data leaks into the text fields.
        assertTrue(fields.keys.none { it.startsWith("images") })
        // A freshly opened feedback list shows the chosen customer's count raised from 1/5 to 2/5
        // by this log.
        val feedback = Robolectric.buildActivity(TaskFeedbackActivity::class.java, Intent().putExtra("task_type", "bf")).setup().get()
        assertTrue(card(feedback, "BF001").findViewById<TextView>(R.id.task_worker_details).text.contains("人民医院(2/5)"))
    }

    @Test
    fun surveyLogSendsTheLockedLinkThatCopies() {
        locate(31.2, 121.4)
        open("wj")
        // The survey type hides the customer row.
        assertFalse(view<View>(R.id.task_log_customer_name_line).isShown)
        pickTask("WJ001")
        val link = view<EditText>(R.id.task_log_result_value)
        assertEquals("https://survey.example.com/s/wj001", link.text.toString())
        // The link is filled from the task and locked against editing.
        assertFalse(link.isEnabled)
        view<View>(R.id.task_log_result_copy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The copy button puts the exact link text on the clipboard.
        assertEquals(link.text.toString(), clipboard.primaryClip!!.getItemAt(0).text)
        pickDate(R.id.task_log_start_date_value, 2)
        pickDate(R.id.task_log_end_date_value, 1)
        // An end day before the start day is refused on submit.
        assertEquals("结束时间不能早于开始时间", submit())
        pickDate(R.id.task_log_end_date_value, 3)
        val task = server.data.tasks.first { it.code == "WJ001" }
        // Changes the server's own task data: with no acceptor the server answers that the task is
        // missing, and restoring acceptor 2, the logged-in user's id, lets the same form through.
        task.acceptedBy = null
        submit()
        waitFor { ShadowToast.getTextOfLatestToast() == "任务不存在" }
        task.acceptedBy = 2
        val fields = submitted()
        assertEquals(link.text.toString(), fields["问卷链接"])
        // No customer field is sent for this type.
        assertNull(fields["客户名称"])
    }

    @Test
    fun competitorLogMergesItsDetailLines() {
        locate(31.2, 121.4)
        open("jp")
        pickTask("JP001")
        select(R.id.task_log_customer_name_value, 1)
        // Position 3 shows a free-text input, whose text is sent as the price comparison.
        select(R.id.task_log_extra3_value, 3)
        view<EditText>(R.id.task_log_extra3_value_others).setText("持平")
        // The detail lines are required.
        assertEquals("请输入竞品产品明细", submit())
        view<EditText>(R.id.task_log_extra2_line0_value).setText("片剂")
        view<EditText>(R.id.task_log_extra2_line2_value).setText("缓释")
        val fields = submitted()
        // Filled detail lines merge into one string of label and value pairs, each ended by a
        // full-width semicolon; the empty middle line is left out.
        assertEquals(listOf("剂型：片剂；其他：缓释；", "持平"), listOf(fields["竞品产品明细"], fields["价格对比"]))
    }

    @Test
    fun taskWithoutCustomersTakesATypedNameAndEmptyFieldsAsEmptyMarks() {
        locate(31.2, 121.4)
        open("zdy")
        pickTask("ZDY001")
        // A task without customers hides the spinner, and the typed name is sent instead.
        assertFalse(view<View>(R.id.task_log_customer_name_value).isShown)
        view<EditText>(R.id.task_log_customer_name_others).setText("新开门店")
        val fields = submitted()
        // Optional fields left empty are sent as a fixed empty marker, not omitted.
        assertEquals(listOf("新开门店", "【空】", "【空】"), listOf("客户名称", "任务内容", "备注").map { fields[it] })
    }

    @Test
    fun eachTypeShowsItsTitleAndOnlyItsRows() {
        val main = logIn()
        // The keys follow the Work tab's button ids; visit is looked up under bf in the
        // configuration.
        listOf("visit", "pxhy", "sj", "tg", "ch", "wj", "jp", "zd", "rj", "wh", "zdy").forEach { key ->
            main.findViewById<View>(app.resources.getIdentifier("work_${key}_new", "id", app.packageName)).performClick()
            create = follow(main)
            val configuration = TaskLogInputConfigurationCollectionRepo.getConfiguration(if (key == "visit") "bf" else key)!!
            assertEquals(configuration.title, text(R.id.actionbar_title))
            // Every known field's wrapper is checked, so the shown set must equal the configured
            // controllerIds exactly, no more and no fewer.
            val shown = TaskLogInputConfigurationCollectionRepo.getAllFields().filter {
                view<View>(app.resources.getIdentifier("${it}_wrapper", "id", app.packageName)).isShown
            }
            assertEquals(configuration.configurations.map { it.controllerId }.toSet(), shown.toSet())
        }
    }

    @Test
    fun eachCheckStopsTheSubmitWithItsMessage() {
        open("visit")
        // Each submit returns the first check that fails, so the order of fixes below follows the
        // order of the checks.
        assertEquals("请选择任务编号", submit())
        pickTask("BF001")
        assertEquals("请输入客户名称", submit())
        select(R.id.task_log_customer_name_value, 2)
        assertEquals("请选择拜访方式", submit())
        // Position 3 reveals the free-text input beside the spinner.
        select(R.id.task_log_extra3_value, 3)
        assertTrue(view<View>(R.id.task_log_extra3_value_others).isShown)
        assertEquals("请输入开始时间", submit())
        pickDate(R.id.task_log_start_date_value, 1)
        pickDate(R.id.task_log_end_date_value, 2)
        tapTag(0)
        // A result tag is set, yet the location check fails first.
        assertEquals("需要获取当前位置", submit())
        locate(31.2, 121.4)
        view<View>(R.id.task_log_location_action).performClick()
        idle()
        // Tapping the same tag again deselects it, so the result check fails; a third tap selects
        // it again.
        tapTag(0)
        assertEquals("请输入拜访结果", submit())
        tapTag(0)
        assertEquals("已介绍产品", submitted()["拜访结果"])
    }

    @Test
    fun imagesArePicturesAndAtMostFive() {
        open("zdy")
        // PickedFiles reports every file as the same image type and each file holds plain text, so
        // only the .txt name sets this file apart for the refusal.
        pickFile("notes.txt")
        assertEquals("请选择图片文件", ShadowToast.getTextOfLatestToast())
        (1..5).forEach { pickFile("p$it.png") }
        assertFalse(view<View>(R.id.task_log_images_upload).isShown)
        // Slots count from 1: removing slot 2 drops p2, the rest shift up so slot 2 shows p3, and
        // the upload button returns; the refused notes.txt was never added.
        view<View>(R.id.task_log_image_2_action).performClick()
        assertEquals(listOf("p1.png", "p3.png", "p4.png", "p5.png"), create.images.map { it.fileName })
        assertEquals("p3.png", text(R.id.task_log_image_2))
        assertTrue(view<View>(R.id.task_log_images_upload).isShown)
    }
}
