/*
 * Shows a recorded video full-screen on a black dialog, playing it with MediaPlayer onto a
 * TextureView surface. Creation arguments supply the URI, duration and title. Whether the reshoot
 * and finish buttons appear depends only on whether either callback is set when the views are
 * built. The player is created once the surface becomes available and is prepared asynchronously.
 * After preparation it is started or paused only through togglePlayPause, and it is released when
 * the surface or the fragment is destroyed. Pause and resume follow the fragment's own isPlaying
 * flag.
 */
package com.obvetro.grownup.ui.mirror

import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.about.AboutDialogCallback
import com.obvetro.grownup.ui.theme.ThemeUtils
import android.graphics.SurfaceTexture
import android.app.Dialog

/**
 * 视频播放器对话框
 * <p>
 * 统一处理录制预览和历史记录播放，支持全屏显示，满屏无边距。
 * <ul>
 *   <li>录制预览模式：显示底部按钮（重录 + 完成）</li>
 *   <li>历史播放模式：隐藏底部按钮，只提供播放和关闭功能</li>
 * </ul>
 *
 * @see ReviewVideoCallback
 */
class VideoPlayerDialogFragment : DialogFragment() {
    
    companion object {
        /**
         * Values go into the arguments Bundle so they survive fragment recreation. The keys must
         * match those read in onCreate.
         */
        fun newInstance(duration: Int, videoUri: String, scriptTitle: String): VideoPlayerDialogFragment {
            return VideoPlayerDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("video_uri", videoUri)
                    putInt("duration", duration)
                    putString("script_title", scriptTitle)
                }
            }
        }
    }
    
    lateinit var textureView: TextureView
    lateinit var ivClose: ImageView
    lateinit var ivPlayPause: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var btnReRecord: MaterialButton
    lateinit var btnComplete: MaterialButton
    
    /**
     * Created in the surface callback and set to null on release, so every use goes through a null
     * check.
     */
    var mediaPlayer: MediaPlayer? = null
    var videoUri: String = ""
    var duration: Int = 0
    var scriptTitle: String = ""
    /**
     * Tracks whether the user started playback, separately from MediaPlayer's own state. Inside
     * mediaPlayer?.apply blocks, an unqualified isPlaying resolves to the MediaPlayer's property
     * instead.
     */
    var isPlaying = false
    /**
     * Set only by the prepared listener; togglePlayPause ignores taps until it is true.
     */
    private var isPrepared = false
    
    // 录制预览的回调
    var recordSession: ReviewVideoCallback? = null
    /**
     * Both callbacks must be assigned before the view is created, because initViews reads them
     * once to choose the mode.
     */
    var preview: AboutDialogCallback? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        
        // 从参数中读取数据
        videoUri = arguments?.getString("video_uri") ?: ""
        // getInt already returns 0 for a missing key, so the elvis only matters when there are no
        // arguments at all.
        duration = arguments?.getInt("duration") ?: 0
        scriptTitle = arguments?.getString("script_title") ?: ""
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.black)
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_video_player, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
    }
    
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // Applied in onStart, after the dialog window exists, so the dialog fills the screen on
        // each start.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    
    private fun initViews(view: View) {
        textureView = view.findViewById(R.id.texture_view)
        ivClose = view.findViewById(R.id.iv_close)
        ivPlayPause = view.findViewById(R.id.iv_play_pause)
        progressBar = view.findViewById(R.id.progress_bar)
        btnReRecord = view.findViewById(R.id.btn_re_record)
        btnComplete = view.findViewById(R.id.btn_complete)
        
        // 根据模式显示/隐藏底部按钮
        val bottomButtons = view.findViewById<View>(R.id.bottom_buttons)
        // The mode follows from the callbacks; for example, the history click handler sets
        // neither, so its player hides the buttons.
        if (recordSession != null || preview != null) {
            // 录制预览模式：显示底部按钮
            bottomButtons.visibility = View.VISIBLE
            println("📹 录制预览模式，显示底部按钮")
        } else {
            // 历史记录播放模式：隐藏底部按钮
            bottomButtons.visibility = View.GONE
            println("📹 历史记录播放模式，隐藏底部按钮")
        }
        
        // 关闭按钮
        ivClose.setOnClickListener {
            dismiss()
        }
        
        // 播放/暂停按钮
        ivPlayPause.setOnClickListener {
            togglePlayPause()
        }
        
        // TextureView 点击切换播放/暂停
        textureView.setOnClickListener {
            togglePlayPause()
        }
        
        // 重录按钮（仅预览模式使用）
        btnReRecord.setOnClickListener {
            // Both bottom buttons dismiss before calling back. If the callback is missing, the tap
            // only closes the player.
            dismiss()
            preview?.invoke()
        }
        
        // 完成按钮（仅预览模式使用）
        btnComplete.setOnClickListener {
            dismiss()
            recordSession?.invoke(videoUri, duration, scriptTitle)
        }
        
        // 应用主题色到按钮（跟随全局主题）
        try {
            // A failed theme lookup only skips the tint and leaves the layout's default colours.
            val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
            // 完成按钮：使用主题色背景
            btnComplete.backgroundTintList = ColorStateList.valueOf(primaryColor)
            // 重录按钮：使用主题色边框和文字
            btnReRecord.strokeColor = ColorStateList.valueOf(primaryColor)
            btnReRecord.setTextColor(primaryColor)
            println("🎨 [VideoPlayer] 应用主题色到按钮: ${Integer.toHexString(primaryColor)}")
        } catch (e: Exception) {
            println("🎨 [VideoPlayer] 应用主题色失败: ${e.message}")
        }

        // 设置 TextureView
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                println("📹 TextureView surface 可用，准备播放视频")
                // An empty URI, as from missing arguments, hides the spinner and returns without
                // creating a player.
                if (videoUri.isEmpty()) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(requireContext(), "视频URI为空", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    println("📹 准备播放视频: $videoUri")
                    isPrepared = false
                    // The player is stored before setDataSource so the catch block can release it
                    // if that call or prepareAsync throws.
                    MediaPlayer().also { mediaPlayer = it }.apply {
                        setDataSource(requireContext(), Uri.parse(videoUri))
                        setSurface(Surface(surface))
                        val preparedListener = VideoPreparedListener(this@VideoPlayerDialogFragment)
                        // Wraps the shared prepared listener so isPrepared is set first, letting
                        // togglePlayPause act by the time that listener runs.
                        setOnPreparedListener { mp ->
                            isPrepared = true
                            preparedListener.onPrepared(mp)
                        }
                        setOnCompletionListener(VideoCompletionListener(this@VideoPlayerDialogFragment))
                        setOnErrorListener(VideoErrorListener(this@VideoPlayerDialogFragment))
                        prepareAsync()
                    }
                } catch (e: Exception) {
                    println("📹 视频加载失败: ${e.message}")
                    e.printStackTrace()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    progressBar.visibility = View.GONE
                    Toast.makeText(requireContext(), "视频加载失败", Toast.LENGTH_SHORT).show()
                }
            }
            
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                println("📹 TextureView size 改变: ${width}x${height}")
            }
            
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                println("📹 TextureView surface 销毁")
                mediaPlayer?.apply {
                    // Here isPlaying is the MediaPlayer's own state, so playback is stopped only
                    // if it is actually running.
                    if (isPlaying) stop()
                    release()
                }
                mediaPlayer = null
                isPlaying = false
                // Returning true lets the TextureView release the SurfaceTexture itself, since
                // nothing renders to it once the player is gone.
                return true
            }
            
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }
    
    fun togglePlayPause() {
        // Does nothing when there is no player or before preparation, so early taps are dropped
        // rather than queued.
        mediaPlayer?.takeIf { isPrepared }?.let { player ->
            if (isPlaying) {
                player.pause()
                isPlaying = false
                ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
                ivPlayPause.visibility = View.VISIBLE
            } else {
                player.start()
                isPlaying = true
                ivPlayPause.setImageResource(android.R.drawable.ic_media_pause)
                // 1.5秒后隐藏暂停按钮
                ivPlayPause.postDelayed({
                    // After 1.5 seconds the icon hides only if playback is still on, so a pause in
                    // between keeps it visible.
                    if (isPlaying) ivPlayPause.visibility = View.GONE
                }, 1500)
            }
        }
    }
    
    override fun onPause() {
        super.onPause()
        mediaPlayer?.apply {
            // Qualified to read the fragment's flag. A player the user had started is paused here,
            // and the flag stays true so onResume restarts it.
            if (this@VideoPlayerDialogFragment.isPlaying) {
                pause()
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        mediaPlayer?.apply {
            if (this@VideoPlayerDialogFragment.isPlaying) {
                start()
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.apply {
            // Covers the case where the surface was never destroyed first. If it was, mediaPlayer
            // is already null and this block is skipped.
            if (isPlaying) stop()
            release()
        }
        mediaPlayer = null
        isPlaying = false
    }
}
