/*
 * Plays a video from a URL into a TextureView with MediaPlayer and reports its state through
 * OnVideoPlayListener. The init block registers a surface listener; when the SurfaceTexture
 * becomes available it is wrapped in a Surface and onAvailable fires. That is the point at which
 * play should be called, since the new player is given whatever mSurface holds at that moment.
 * play replaces any current player, prepares it asynchronously, starts it when ready and then
 * posts a main-thread runnable that reports the position every second. Destroying the surface
 * stops that timer and releases both the Surface and the player.
 */
package com.sysarel.zhongtian.helper

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import java.io.IOException

class TextureVideoHelper(private val mTextureView: TextureView) {
    private var mVideoUrl: String? = null
    private var onVideoPlayListener: OnVideoPlayListener? = null
    private var mSurface: Surface? = null
    /**
     * Null until play is called and again after the surface is destroyed, so pause, resume and
     * seek do nothing in those states.
     */
    var mediaPlayer: MediaPlayer? = null

    private val mSurfaceTextureListener=object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture, width: Int, height: Int
        ) {
            //根据mTextureView的SurfaceTexture实例创建一个Surface实例
            mSurface = Surface(surface)
            // Until this runs mSurface is null, so a play call made earlier hands the player a
            // null surface.
            onVideoPlayListener?.onAvailable()

        }

        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {
        }

        // Stops the progress timer and releases the surface and the player when the surface goes
        // away; the player reference is dropped, so later calls do nothing until play is called.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            handler.removeCallbacksAndMessages(null)
            mSurface?.release()
            mSurface = null
            mediaPlayer?.let {
                it.stop()
                it.release()
            }
            mediaPlayer = null
            // Returning true lets the TextureView release the SurfaceTexture.
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

        }

    }

    /**
     * 视频播放监听
     */
    interface OnVideoPlayListener {
        /**
         * 可以开始处理MediaPleyer
         */
        fun onAvailable()

        /**
         * 进度
         */
        fun progress(currentPosition: Int?)


        //播放结束
        fun onCompletion()



        fun onError()

        fun onStartPlay(mediaPlayer: MediaPlayer?)

        /**
         * Called with the new player after its data source and surface are set but before its
         * listeners and prepareAsync, so the caller can still configure it.
         */
        fun onPrepare(mediaPlayer: MediaPlayer?)
    }

    /**
     * 计时器
     */
    private val runnable = object : Runnable {
        // Reports currentPosition in milliseconds, then reposts itself one second later, so it
        // keeps ticking until the handler's callbacks are removed; progress receives null when no
        // player exists.
        override fun run() {
            onVideoPlayListener?.progress(mediaPlayer?.currentPosition)
            handler.postDelayed(this, 1 * 1000)
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs after all property initialisers, so the handler and runnable already exist by the time
     * any surface callback can use them.
     */
    init {
        mTextureView.surfaceTextureListener=mSurfaceTextureListener
    }
    /*
    * 开始播放视频
    * videoUrl：视频的url地址
    * */
    fun play(videoUrl: String) {
        mVideoUrl=videoUrl
        playVideo(mVideoUrl)
    }
    private fun playVideo(
        videoUrl: String?
    ) {

        // The old player is stopped and released before a new one replaces it.
        try {

            //重置
            mediaPlayer?.apply {
                // 停止播放
                stop()
                //释放mediaPlayer
                release()
            }

            //实例化一个MediaPlayer
            mediaPlayer = MediaPlayer()
            //让MediaPlayer设置视频文件
            mediaPlayer!!.setDataSource(videoUrl)
            // 设置播放的视频源
            mediaPlayer!!.setSurface(mSurface)
            onVideoPlayListener?.onPrepare(mediaPlayer)
            //当MediaPlayer准备完毕
            mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    //播放
                    mediaPlayer!!.start()
                    onVideoPlayListener?.onStartPlay(mp)
                    // 避免重复计时
                    handler.removeCallbacks(runnable)
                    // The first position report comes one second after playback starts.
                    handler.postDelayed(runnable, 1 * 1000);
                }
            })
            //当播放结束
            mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    onVideoPlayListener?.onCompletion()
                }
            })

            //准备播放
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            // Only IOException is caught here; the listener learns of it through onError.
            e.printStackTrace()
            onVideoPlayListener?.onError()

        }
    }

    /**
     * 暂停
     */
    fun pause() {
        mediaPlayer?.pause()

    }

    /**
     * 恢复
     */
    fun resume() {
        mediaPlayer?.start()

    }

    /**
     * 设置视频播放监听
     */
    fun setOnVideoPlayListener(onVideoPlayListener: OnVideoPlayListener) {
        this.onVideoPlayListener = onVideoPlayListener
    }

    /**
     * 跳转播放位置
     */
    fun seek(process: Int) {
        // process is in seconds and MediaPlayer.seekTo takes milliseconds, so seek(5) moves to
        // 5000 ms.
        mediaPlayer?.seekTo(process * 1000)
    }


}
