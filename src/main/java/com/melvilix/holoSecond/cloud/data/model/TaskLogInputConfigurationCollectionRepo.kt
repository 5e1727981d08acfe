package com.melvilix.holoSecond.cloud.data.model

/**
 * The task-log form of each task type. Every controllerId is a row of activity_create_task_log:
 * region, product and manufacture are filled by the task picked; extra1 is a text field, extra2 the
 * competing product's three lines, extra3 a spinner; result may offer preset tags (defaultValue).
 */
object TaskLogInputConfigurationCollectionRepo {
    private fun row(
        controllerId: String, titleText: String, required: Boolean = false, inputLimit: Int = 0,
        defaultValue: List<String>? = null, valueOptions: List<String>? = null
    ) = TaskLogInputConfiguration("task_log_$controllerId", titleText, required, inputLimit, defaultValue, valueOptions)

    private val region = row("region", "区域")
    private val product = row("product", "产品")
    private val manufacture = row("manufacture", "厂家")
    private val images = row("images", "现场照片")

    private val collections = mapOf(
        "bf" to TaskLogInputConfigurationCollection("拜访任务", listOf(
            region, product, row("extra1", "拜访对象", true, 20),
            row("extra3", "拜访方式", true, valueOptions = listOf("面谈", "电话", "其他方式")),
            row("start_date", "开始时间", true), row("end_date", "结束时间", true),
            row("result", "拜访结果", true, 200, listOf("已介绍产品", "已留资料", "需再次拜访")), images
        )),
        "pxhy" to TaskLogInputConfigurationCollection("培训会议", listOf(
            region, product, row("extra1", "会议主题", true, 30), row("start_date", "开始日期", true),
            row("end_date", "结束日期", true), row("result", "会议总结", true, 200, listOf("培训完成", "需补训")), images
        )),
        "sj" to TaskLogInputConfigurationCollection("上架任务", listOf(
            region, product, manufacture,
            row("extra3", "上架情况", true, valueOptions = listOf("已上架", "未上架", "其他情况")),
            row("start_date", "上架日期", true), row("result", "备注", false, 200), images
        )),
        "tg" to TaskLogInputConfigurationCollection("推广任务", listOf(
            region, product, row("extra1", "推广方式", true, 20), row("start_date", "开始日期", true),
            row("end_date", "结束日期", true), row("result", "推广效果", true, 200), images
        )),
        "ch" to TaskLogInputConfigurationCollection("查货任务", listOf(
            region, product, manufacture, row("extra1", "库存数量", true, 10),
            row("start_date", "查货日期", true), row("result", "备注", false, 200), images
        )),
        "wj" to TaskLogInputConfigurationCollection("问卷任务", listOf(
            region, product, row("start_date", "开始时间", true), row("end_date", "结束时间", true),
            row("result", "问卷链接", true), images
        )),
        "jp" to TaskLogInputConfigurationCollection("竞品调研", listOf(
            region, product, row("extra2", "竞品产品明细", true),
            row("extra3", "价格对比", true, valueOptions = listOf("高于本品", "低于本品", "其他")),
            row("result", "备注", false, 200), images
        )),
        "zd" to TaskLogInputConfigurationCollection("终端任务", listOf(
            region, row("extra1", "终端名称", true, 30),
            row("extra3", "终端类型", true, valueOptions = listOf("医院", "药店", "其他终端")),
            row("result", "备注", false, 200), images
        )),
        "rj" to TaskLogInputConfigurationCollection("日检任务", listOf(
            region, row("start_date", "检查日期", true),
            row("result", "检查结果", true, 200, listOf("正常", "缺货", "陈列不当")), images
        )),
        "wh" to TaskLogInputConfigurationCollection("维护任务", listOf(
            region, product, row("extra1", "维护内容", true, 50), row("start_date", "开始日期", true),
            row("end_date", "结束日期", true), row("result", "备注", false, 200), images
        )),
        "zdy" to TaskLogInputConfigurationCollection("自定义任务", listOf(
            row("extra1", "任务内容", true, 50), row("result", "备注", false, 200), images
        ))
    )

    fun getConfiguration(taskType: String): TaskLogInputConfigurationCollection? = collections[taskType]

    /** Every controllerId that any task type uses. */
    fun getAllFields(): Set<String> =
        collections.values.flatMap { collection -> collection.configurations.map { it.controllerId } }.toSet()
}
