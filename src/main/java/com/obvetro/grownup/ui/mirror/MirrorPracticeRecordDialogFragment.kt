/*
 * Runs a full-screen front-camera recording session in which the user reads a script aloud while
 * it plays as timed subtitles, then saves the video to MediaStore and logs the practice. On view
 * creation the script is split into short subtitle lines and the controls are wired; the camera is
 * bound at once if CAMERA and RECORD_AUDIO are already granted, otherwise a permission dialog is
 * shown first. The record button toggles on the shared recording field. A Start event hides the
 * script card and begins the subtitle chain, while a Finalize event restores the idle UI and, on
 * success, awards experience, inserts a database row and checks for a title unlock. Two
 * main-thread handlers drive the elapsed-time label and the subtitle advance.
 */
package com.obvetro.grownup.ui.mirror

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.MirrorPracticeRecord
import com.obvetro.grownup.data.model.MirrorPracticeScript
import com.obvetro.grownup.data.model.MirrorPracticeScripts
import com.obvetro.grownup.data.model.id
import com.obvetro.grownup.utils.ExperienceManager

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MirrorPracticeRecordDialogFragment : DialogFragment() {

    /**
     * Both entries must be granted, as checked by hasRequiredPermissions, before onViewCreated
     * binds the camera directly; the array is also printed when a request is needed.
     */
    companion object {
        // 需要请求的权限列表
        val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }
    
    lateinit var previewView: PreviewView
    var cameraProvider: ProcessCameraProvider? = null

    lateinit var fabRecord: FloatingActionButton
    private lateinit var tvRecordingTime: TextView

    private lateinit var tvRecordHint: TextView
    lateinit var tvCountdown: TextView
    private lateinit var tvScriptTitle: TextView
    lateinit var scriptCard: View
    
    // 字幕控件
    lateinit var subtitleContainer: View
    lateinit var tvSubtitleBgLine1: TextView
    lateinit var tvSubtitleLine1: TextView
    lateinit var tvSubtitleLine2: TextView
    
    // 速度控制控件
    lateinit var speedControlContainer: View
    private lateinit var tvCurrentSpeed: TextView
    lateinit var speedOptionsList: View
    private lateinit var btnSpeed08: TextView
    private lateinit var btnSpeed09: TextView
    private lateinit var btnSpeed10: TextView
    private lateinit var btnSpeed12: TextView
    private lateinit var btnSpeed14: TextView

    lateinit var script: MirrorPracticeScript
    var videoCapture: androidx.camera.video.VideoCapture<androidx.camera.video.Recorder>? = null
    var recording: Recording? = null
    /**
     * Set from SystemClock.elapsedRealtime on the Start event and subtracted on Finalize, so the
     * saved duration is unaffected by wall-clock changes.
     */
    var startTimeMillis: Long = 0
    /**
     * Gates showNextSubtitle; it is switched on by each Start event, and the subtitle chain does
     * nothing until then.
     */
    var subtitleActive = false
    var speedOptionsShown = false
    val subtitleLines = mutableListOf<String>()
    var currentLineIndex = 0
    /**
     * Carries the self-rescheduling subtitle chain; resetPractice removes all of its callbacks,
     * which is how the chain is halted.
     */
    val subtitleHandler = Handler(Looper.getMainLooper())
    /**
     * Drives the elapsed-time label; its runnable reposts itself only while recording is non-null.
     */
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Divides the per-line subtitle delay, so values above 1 shorten each line's display time; it
     * is reset to 1.0 on every Start event.
     */
    private var playbackSpeed: Float = 1.0f

    private var executor: ExecutorService? = null

    // 处理权限请求结果
    val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        MirrorPermissionResultCallback(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置全屏样式
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // The script comes from the "arg_script" argument or, when absent, a random built-in
        // script, and is read later by onViewCreated, the file name and saveRecord; the executor
        // is shut down in onDestroy.
        executor = Executors.newSingleThreadExecutor()

        // 获取传入的脚本
        script = arguments?.getParcelable<MirrorPracticeScript>("arg_script") ?: MirrorPracticeScripts.getRandomScript()
        println("📹 对镜练习：加载脚本 - ${script.title}")
    }

    /**
     * The black window background sits behind the camera preview for the full-screen style set in
     * onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置黑色背景
        dialog.window?.setBackgroundDrawableResource(android.R.color.black)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_mirror_practice_record, container, false)
    }

    override fun onStart() {
        // The window size is applied here because the dialog's window exists and is showing by
        // onStart; it stretches the dialog to fill the screen.
        super.onStart()
        // 设置全屏
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化控件
        previewView = view.findViewById(R.id.preview_view)
        fabRecord = view.findViewById(R.id.fab_record)
        tvRecordingTime = view.findViewById(R.id.tv_recording_time)

        tvRecordHint = view.findViewById(R.id.tv_record_hint)
        tvCountdown = view.findViewById(R.id.tv_countdown)
        tvScriptTitle = view.findViewById(R.id.tv_script_title)
        scriptCard = view.findViewById(R.id.script_card)
        // 字幕控件
        subtitleContainer = view.findViewById(R.id.subtitle_container)
        tvSubtitleBgLine1 = view.findViewById(R.id.tv_subtitle_bg_line1)
        tvSubtitleLine1 = view.findViewById(R.id.tv_subtitle_line1)
        tvSubtitleLine2 = view.findViewById(R.id.tv_subtitle_line2)
        
        // 速度控制控件
        speedControlContainer = view.findViewById(R.id.speed_control_container)
        tvCurrentSpeed = view.findViewById(R.id.tv_current_speed)
        speedOptionsList = view.findViewById(R.id.speed_options_list)
        btnSpeed08 = view.findViewById(R.id.btn_speed_08)
        btnSpeed09 = view.findViewById(R.id.btn_speed_09)
        btnSpeed10 = view.findViewById(R.id.btn_speed_10)
        btnSpeed12 = view.findViewById(R.id.btn_speed_12)
        btnSpeed14 = view.findViewById(R.id.btn_speed_14)

        // 设置脚本内容
        tvScriptTitle.text = script.title
        view.findViewById<TextView>(R.id.tv_script_content).text = script.content
        view.findViewById<TextView>(R.id.tv_script_tips).text = "💡 ${script.tips}"
        
        // 调整"脚本内容"和"表达建议"卡片的ScrollView高度
        view.findViewById<android.widget.ScrollView>(R.id.scroll_script_content)?.let { scrollView ->
            scrollView.post {
                // 如果内容超过屏幕高度的1/3，则限制高度并启用滚动
                val maxHeight = resources.displayMetrics.heightPixels / 3
                // Runs in post so the text has been laid out and has a real height; for example,
                // on a 2400 px screen maxHeight is 800, so content 1200 px tall pins the
                // ScrollView at 800 and the rest scrolls.
                val contentView = view.findViewById<View>(R.id.tv_script_content)
                if (contentView.height > maxHeight) {
                    val params = scrollView.layoutParams
                    params.height = maxHeight
                    scrollView.layoutParams = params
                }
            }
        }
        // The tips card gets the same one-third cap independently, so each card can be up to a
        // third of the screen.
        view.findViewById<android.widget.ScrollView>(R.id.scroll_script_tips)?.let { scrollView ->
            scrollView.post {
                // 表达建议同样适用屏幕高度1/3规则
                val maxHeight = resources.displayMetrics.heightPixels / 3
                val contentView = view.findViewById<View>(R.id.tv_script_tips)
                if (contentView.height > maxHeight) {
                    val params = scrollView.layoutParams
                    params.height = maxHeight
                    scrollView.layoutParams = params
                }
            }
        }

        // 按句号拆分字幕行，每行不超过15字
        subtitleLines.clear()
        // Sentences are cut at 。！？ and blank pieces are dropped, so a trailing terminator yields
        // no empty line.
        val fullContent = script.content
        // 按句号、感叹号、问号拆分
        val sentences = fullContent.split(Regex("[。！？]"))
        for (sentence in sentences) {
            val trimmed = sentence.trim()
            if (trimmed.isEmpty()) continue
            // 如果超过15字，分行
            var remaining = trimmed
            // Sentences longer than 15 chars are cut into pieces of at most 15, and the leftover
            // is added after the loop, so every subtitle line is 1 to 15 chars.
            while (remaining.length > 15) {
                // 尝试在前15字内找到逗号断句
                var cutIndex = 15
                val searchRegion = remaining.substring(0, 15)
                val commaIndex = searchRegion.indexOf("，")
                // A comma counts only past index 5, so lines stay reasonably long: in a 20-char
                // sentence with "，" at index 8, the cut is at 9, giving a 9-char line and an
                // 11-char remainder; a comma at index 3 is ignored and the cut stays at 15.
                if (commaIndex > 5) cutIndex = commaIndex + 1
                subtitleLines.add(remaining.substring(0, cutIndex))
                remaining = remaining.substring(cutIndex)
            }
            if (remaining.isNotEmpty()) subtitleLines.add(remaining)
        }
        println("📝 字幕行数: ${subtitleLines.size}, 内容: $subtitleLines")

        // 设置速度控制点击事件
        tvCurrentSpeed.setOnClickListener {
            // One label toggles the speed list open and closed; applySpeed and resetPractice close
            // it again and clear the flag so the two stay in step.
            speedOptionsShown = !speedOptionsShown
            speedOptionsList.visibility = if (speedOptionsShown) View.VISIBLE else View.GONE
        }

        // 设置速度按钮点击事件
        btnSpeed08.setOnClickListener { applySpeed(0.8f, "0.8X") }
        // Each button passes both the numeric factor and the label shown in tvCurrentSpeed.
        btnSpeed09.setOnClickListener { applySpeed(0.9f, "0.9X") }
        btnSpeed10.setOnClickListener { applySpeed(1.0f, "1.0X") }
        btnSpeed12.setOnClickListener { applySpeed(1.2f, "1.2x") }
        btnSpeed14.setOnClickListener { applySpeed(1.4f, "1.4X") }

        // 设置返回按钮点击事件
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Leaves this dialog and reopens the main practice dialog on its input page; any
            // running recording is stopped first.
            returnToScriptPage()
        }

        // 设置录制按钮点击事件
        fabRecord.setOnClickListener {
            toggleRecording()
        }

        // 请求权限
        if (!hasRequiredPermissions()) {
            println("📹 需要请求权限: ${REQUIRED_PERMISSIONS.joinToString()}")
            // 使用统一的权限请求对话框
            val permissionDialog = com.obvetro.grownup.ui.permission.CameraMicrophonePermissionDialogFragment()
            // Confirm asks the system (the launcher's result starts the camera), cancel closes.
            permissionDialog.primaryMirror = PermissionResultCallback(this, 0)
            permissionDialog.secondaryMirror = PermissionResultCallback(this, 1)
            permissionDialog.show(parentFragmentManager, "CameraMicrophonePermission")
        } else {
            println("📹 所有权限已授予，启动相机")
            initCamera()
        }
    }

    /**
     * True only when every entry in REQUIRED_PERMISSIONS is granted; a single denied permission
     * routes to the permission dialog.
     */
    private fun hasRequiredPermissions(): Boolean {
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(requireContext(), it) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    fun initCamera() {
        println("📹 开始初始化相机")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor, so binding and any error toast happen on the UI
        // thread.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            // 创建预览用例
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }

            // 创建视频捕获用例
            val recorder = androidx.camera.video.Recorder.Builder()
                .setQualitySelector(QualitySelector.from(androidx.camera.video.Quality.HD))
                .build()

            // videoCapture is assigned before binding, and startRecording relies on it being
            // non-null to proceed.
            videoCapture = androidx.camera.video.VideoCapture.withOutput(recorder)

            // 选择前置摄像头
            val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

            // Unbinding first clears any use cases from an earlier bind before preview and video
            // capture are bound to this fragment's lifecycle.
            try {
                // 解绑所有用例
                cameraProvider?.unbindAll()

                // 绑定用例到生命周期
                cameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview, videoCapture
                )

            } catch (exc: Exception) {
                Toast.makeText(
                    requireContext(),
                    "开启摄像头失败: ${exc.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun toggleRecording() {
        // recording stays non-null from start until the Finalize event clears it, so a tap in that
        // window goes to stopRecording.
        if (recording != null) {
            stopRecording()
        } else {
            startRecording()
        }
    }

    fun startRecording() {
        // Returns silently while the camera has not been bound yet, so an early tap does nothing.
        this.videoCapture ?: return

        // 直接开始录制
        startActualRecording()
    }

    /**
     * Audio is enabled on the recording, which needs RECORD_AUDIO; that permission is checked in
     * onViewCreated rather than here.
     */
    @SuppressLint("MissingPermission")
    private fun startActualRecording() {
        val videoCapture = this.videoCapture ?: return

        // 创建视频文件
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        // The name joins the script id with a seconds-resolution timestamp, for example
        // MirrorPractice_<id>_20240101_093005, and is stored as an MP4 in the shared video
        // collection.
        val name = "MirrorPractice_${script.id}_$timeStamp"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }

        // 构建输出选项
        val mediaStoreOutputOptions = MediaStoreOutputOptions
            .Builder(requireContext().contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(contentValues)
            .build()

        // 启动录制
        recording = videoCapture.output
            .prepareRecording(requireContext(), mediaStoreOutputOptions)
            .apply {
                // 启用音频
                withAudioEnabled()
            }
            .start(ContextCompat.getMainExecutor(requireContext())) { recordEvent ->
                when (recordEvent) {
                    is androidx.camera.video.VideoRecordEvent.Start -> {
                        // 更新UI - 录制中
                        updateRecordingUi(true)
                        // Recording time is measured from the Start event, not from the tap, so
                        // camera start-up delay is not counted.
                        startTimeMillis = SystemClock.elapsedRealtime()

                        // 启动字幕
                        subtitleActive = true
                        // Each recording restarts the subtitles from the first line.
                        currentLineIndex = 0
                        
                        // Speed goes back to 1.0X on each new recording, whatever was chosen
                        // before.
                        playbackSpeed = 1.0f
                        tvCurrentSpeed.text = "1.0X"
                        scriptCard.visibility = View.GONE
                        subtitleContainer.visibility = View.VISIBLE
                        tvRecordHint.visibility = View.GONE

                        // 显示第一行
                        showNextSubtitle()
                    }
                    is androidx.camera.video.VideoRecordEvent.Finalize -> {
                        // On failure the recording handle is closed and cleared so the next tap
                        // starts a fresh recording; no database row or experience is written.
                        if (recordEvent.hasError()) {
                            recording?.close()
                            recording = null
                            updateRecordingUi(false)

                            Toast.makeText(
                                requireContext(),
                                "保存视频失败: ${recordEvent.error}",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // 获取保存的视频URI
                            val uri: Uri? = recordEvent.outputResults.outputUri

                            // 更新UI - 停止录制
                            updateRecordingUi(false)

                            // 计算录制时长
                            val recordTime = SystemClock.elapsedRealtime() - startTimeMillis
                            // Integer division truncates, so 65,400 ms is saved as 65 seconds.
                            val seconds = (recordTime / 1000).toInt()

                            // A fixed award per completed recording, regardless of duration; the
                            // same value is shown in the toast.
                            val expGained = 15

                            // 保存录制记录到数据库
                            lifecycleScope.launch {
                                // Runs in lifecycleScope, so the save and the title check are
                                // cancelled if the fragment is destroyed first; the title check
                                // waits for saveRecord to finish.
                                saveRecord(uri?.toString() ?: "", seconds, expGained)

                                // 宣告者专属称号解锁
                                val titleUnlocked = com.obvetro.grownup.utils.RoleTitleManager
                                    .checkAndUnlockRoleTitle(requireContext(), com.obvetro.grownup.data.model.BusinessType.MIRROR)

                                // The message depends on whether checkAndUnlockRoleTitle reports
                                // an unlock for the MIRROR business type.
                                val resultMsg = if (titleUnlocked) "🎭 宣告者称号已解锁！" else "练习完成！"

                                Toast.makeText(
                                    requireContext(),
                                    "$resultMsg +$expGained 魅力EXP",
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                            // Clearing recording here is what lets toggleRecording start a new
                            // session and ends the timer loop.
                            recording?.close()
                            recording = null
                        }
                    }
                }
            }
    }

    private fun stopRecording() {
        // Only requests the stop; the UI reset and the save happen later, when the Finalize event
        // arrives.
        recording?.stop()
    }

    /**
     * Adds CHARISMA experience under an action name that includes the script title and duration,
     * then inserts the practice row; both use requireContext, so the fragment must still be
     * attached.
     */
    suspend fun saveRecord(videoUrl: String, duration: Int, expGained: Int) {
        val db = AppDatabase.getDatabase(requireContext()).mirrorPracticeHistoryDao()

        // 记录操作
        val actionName = "完成对镜练习-${script.title}(${duration}秒)"

        // 添加到经验系统
        val experienceManager = ExperienceManager.getInstance(requireContext())
        // Experience is added before the row is inserted; if the insert throws, the experience has
        // already been granted.
        experienceManager.addExperience(
            activity,
            AttributeType.CHARISMA,
            actionName,
            expGained,
            R.drawable.ic_mirror
        )

        // 保存到数据库
        val record = MirrorPracticeRecord(
            timestamp = System.currentTimeMillis(),
            videoUri = videoUrl,
            scriptTitle = script.title,
            duration = duration
        )
        // The row carries the video URI string, the script title and the whole-second duration
        // computed on Finalize.
        db.insert(record)

        println("📹 对镜练习：已保存活动记录 - $actionName, 获得 $expGained EXP，视频URI: $videoUrl")
    }

    fun returnToScriptPage() {
        println("📹 返回到内容编辑页面")
        // 先停止录制
        recording?.stop()
        // recording is cleared immediately instead of waiting for Finalize, so this dialog does
        // not wait for the save before closing.
        recording = null

        // 清理字幕
        resetPractice()

        // 关闭当前对话框
        dismiss()

        // 打开对镜练习主界面，并标记返回到脚本输入界面
        val dialog = MirrorPracticeMainDialogFragment()
        // "arg_show_input_page" set to true asks the main dialog to open on its script input page.
        val args = Bundle()
        args.putBoolean("arg_show_input_page", true)
        dialog.arguments = args
        dialog.show(parentFragmentManager, "MirrorPracticeMain")
    }

    private fun resetPractice() {
        // Removing every callback on subtitleHandler stops the pending next-line runnable; the
        // line texts and speed list are then cleared.
        subtitleHandler.removeCallbacksAndMessages(null)
        currentLineIndex = 0
        tvSubtitleBgLine1.text = ""
        tvSubtitleLine1.text = ""
        tvSubtitleLine2.text = ""
        speedOptionsList.visibility = View.GONE
        speedOptionsShown = false
    }

    fun updateRecordingUi(isRecording: Boolean) {
        // true switches to the recording layout and starts the timer; false restores the script
        // card and hint and calls resetPractice.
        if (isRecording) {
            // 录制中状态 - 只显示录制按钮和时间
            fabRecord.setImageResource(android.R.drawable.ic_media_pause)
            tvScriptTitle.visibility = View.GONE
            tvRecordingTime.visibility = View.VISIBLE
            tvRecordHint.visibility = View.GONE

            // 开始计时
            tvRecordingTime.text = "00:00"
            val startTime = SystemClock.elapsedRealtime()
            val updateTime = object : Runnable {
                override fun run() {
                    // The timer keeps its own start time, separate from startTimeMillis; 125 s
                    // elapsed shows as "02:05".
                    val elapsedTime = SystemClock.elapsedRealtime() - startTime
                    val seconds = (elapsedTime / 1000).toInt()
                    val minutes = seconds / 60
                    tvRecordingTime.text = String.format("%02d:%02d", minutes, seconds % 60)

                    // The loop ticks once per second and stops rescheduling once recording has
                    // been set to null.
                    if (recording != null) {
                        timerHandler.postDelayed(this, 1000)
                    }
                }
            }
            timerHandler.post(updateTime)
        } else {
            // 非录制状态 - 显示完整界面
            fabRecord.setImageResource(android.R.drawable.ic_menu_camera)
            tvScriptTitle.visibility = View.VISIBLE
            tvRecordingTime.visibility = View.GONE
            tvRecordHint.visibility = View.VISIBLE
            tvRecordHint.text = "点击红色按钮开始录制"
            scriptCard.visibility = View.VISIBLE
            subtitleContainer.visibility = View.GONE
            // Returning to idle also clears the subtitle chain, so no line keeps advancing after a
            // recording ends or fails.
            resetPractice()
        }
    }

    fun applySpeed(speed: Float, speedText: String) {
        // The pending subtitle callback is not rescheduled; the new speed takes effect when
        // showNextSubtitle computes the delay for the next line.
        playbackSpeed = speed
        println("📝 字幕速度调整为: ${speed}x")
        tvCurrentSpeed.text = speedText
        speedOptionsList.visibility = View.GONE
        speedOptionsShown = false
        println("📝 速度已更新，字幕将按新速度继续播放，当前行索引: $currentLineIndex")
    }

    fun showNextSubtitle() {
        // The chain ends after the last line, and it never runs before a Start event has set
        // subtitleActive.
        if (!subtitleActive || currentLineIndex >= subtitleLines.size) return

        val currentLine = subtitleLines[currentLineIndex]
        val lineLength = currentLine.length
        println("📝 切换到第 ${currentLineIndex + 1} 行字幕: $currentLine (${lineLength}字)")

        // 更新字幕显示
        tvSubtitleBgLine1.text = currentLine
        tvSubtitleLine1.text = currentLine
        // The following line is shown underneath as a preview; it is blank on the last line.
        if (currentLineIndex + 1 < subtitleLines.size) {
            tvSubtitleLine2.text = subtitleLines[currentLineIndex + 1]
        } else {
            tvSubtitleLine2.text = ""
        }

        // The index advances before the delay is scheduled, so the posted callback shows the
        // following line.
        currentLineIndex++

        // 根据字数和语速计算停留时间
        // 基础速度：每个字300毫秒，应用播放倍速
        // coerceIn确保最短2秒、最长6秒
        val baseDelayMs = 300L  // 每个字300毫秒
        // Delay is 300 ms per char divided by the speed and then clamped: 10 chars at 1.0X gives
        // 3000 ms, 5 chars gives 1500 and is raised to 2000, and 15 chars at 0.8X gives 5625 ms.
        val delayMs = (lineLength * baseDelayMs / playbackSpeed).toLong().coerceIn(2000L, 6000L)
        println("📝 当前行${lineLength}字，${delayMs}毫秒后切换到下一行")

        // Each call schedules the next one, so the chain keeps going until the lines run out or
        // resetPractice removes the callback.
        subtitleHandler.postDelayed({
            showNextSubtitle()
        }, delayMs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the subtitle callbacks, shuts down the executor and unbinds all camera use cases.
        resetPractice()
        executor?.shutdown()
        cameraProvider?.unbindAll()
    }
}
