/*
 * Draws a decoded video stream and a subtitle layer into one GL view. Each layer is backed by a
 * SurfaceTexture: video on texture name 1, subtitles on name 2. Their Surfaces are handed out by
 * getVideoDecodeSurface and getSubtitleSurface, and a frame arriving on them requests a render,
 * because the view redraws only when asked. onSurfaceCreated builds the shader program and quad
 * buffer on the GL thread and attaches both textures to that context. onDrawFrame then draws the
 * video scaled by genMVPMatrix and blends the subtitle layer over the whole view.
 * onDetachedFromWindow detaches the textures before the GL thread ends, and release frees them;
 * release and the renderer callbacks are synchronized on the view and share the texture fields.
 */
package com.dalroro.playenginesdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.renderscript.Matrix4f;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evlarex.videolib.FPSCounter;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CompositeVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    public static PatchRedirect patch$Redirect;
    public static String TAG = "CompositeVideoView";
    public int m_pixelShader;
    /**
     * One buffer-object name for the quad; filled in setupGLResource, which leaves it bound to
     * GL_ARRAY_BUFFER for every later draw.
     */
    public IntBuffer m_vbo;
    public int m_vertexShader;
    public int m_program;
    public SurfaceTexture mVideoSurfaceTexture;
    /**
     * Fixed GL texture name the video SurfaceTexture is created with and attached to; onDrawFrame
     * binds the same name as the external texture.
     */
    public final int mVideoTexture = 1;
    public Surface mVideoSurface;
    /**
     * Texture name for the subtitle layer; it must differ from mVideoTexture so both layers can be
     * attached in one context.
     */
    public final int mSubtitleTexture = 2;
    public SurfaceTexture mSubtitleSurfaceTexture;
    public Surface mSubtitleSurface;
    /**
     * Both sizes start at 1, so genMVPMatrix sees a 1:1 aspect and never divides by zero before
     * setVideoSize is called.
     */
    public int mVideoWidth = 1;
    public int mVideoHeight = 1;
    /**
     * When true, a subtitle frame on its own does not request a render; it is picked up by the
     * next render that a video frame triggers.
     */
    public boolean mDrtMode = true;
    public FPSCounter mRenderStat = new FPSCounter();

    /**
     * Fragment shader sampling the external texture on unit 0. The extension line ends in a
     * newline because a preprocessor directive must end its own line; the rest is joined without
     * line breaks.
     */
    public static String strOESPixelShader =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;" +
            "varying vec2 oTex;" +
            "uniform samplerExternalOES surfaceTexture;" +
            "void main()" +
            "{" +
            "    gl_FragColor = texture2D(surfaceTexture, oTex);" +
            "}";

    /**
     * mvp scales the quad's position; texMat, the SurfaceTexture's transform, maps the quad's 0..1
     * coordinates onto the latched frame.
     */
    public static String strVertexShader =
            "attribute vec3 vPos;" +
            "attribute vec2 vTex;" +
            "varying vec2 oTex;" +
            "uniform mat4 texMat;" +
            "uniform mat4 mvp;" +
            "void main()" +
            "{" +
            "   gl_Position = mvp * vec4(vPos, 1);" +
            "   oTex = (texMat * vec4(vTex, 0, 1)).xy;" +
            "}";

    /**
     * Both constructors call createVideoSurfaceTexture, so the renderer and both Surfaces exist as
     * soon as the view does.
     */
    public CompositeVideoView(Context context) {
        super(context);
        createVideoSurfaceTexture();
    }

    public CompositeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createVideoSurfaceTexture();
    }

    /**
     * 创建视频纹理
     */
    public void createVideoSurfaceTexture() {
        // When PatchProxy reports isSupport, the method returns without running its body; every
        // method here with this check behaves the same way.
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7760,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The client version must be set before setRenderer, and setRenderMode works only once a
        // renderer is set, so this order is fixed.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Created on the constructing thread; onSurfaceCreated later attaches it to the GL
        // thread's context, and an attach failure there is only printed.
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTexture);
        mVideoSurface = new Surface(mVideoSurfaceTexture);

        mVideoSurfaceTexture
                .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    public static PatchRedirect patch$Redirect;

                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        if (PatchProxy.proxy(new Object[]{surfaceTexture}, this, patch$Redirect,
                                false, 7755, new Class[]{SurfaceTexture.class}, Void.TYPE)
                                .isSupport) {
                            return;
                        }
                        // Each video frame requests one draw, in which updateTexImage latches the
                        // newest frame.
                        requestRender();
                    }
                });

        mSubtitleSurfaceTexture = new SurfaceTexture(mSubtitleTexture);
        mSubtitleSurface = new Surface(mSubtitleSurfaceTexture);
        mSubtitleSurfaceTexture
                .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    public static PatchRedirect patch$Redirect;

                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        if (PatchProxy.proxy(new Object[]{surfaceTexture}, this, patch$Redirect,
                                false, 7756, new Class[]{SurfaceTexture.class}, Void.TYPE)
                                .isSupport) {
                            return;
                        }
                        // In DRT mode, subtitle updates ride on video-driven renders; otherwise
                        // each subtitle frame requests its own.
                        if (!mDrtMode) {
                            requestRender();
                        }
                    }
                });
    }

    public void enableDrtMode(boolean drtMode) {
        mDrtMode = drtMode;
    }

    /**
     * Scales the full-view quad to fit the video's aspect ratio, leaving bars on two sides, using
     * Matrix4f's identity start plus a scale.
     */
    public Matrix4f genMVPMatrix() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7765,
                new Class[0], Matrix4f.class);
        if (result.isSupport) {
            return (Matrix4f) result.result;
        }
        float fVideoScale = (float) mVideoWidth / mVideoHeight;
        int fixScaleWidth = getWidth();
        int fixScaleHeight = getHeight();
        float viewWidth = fixScaleWidth;
        float viewHeight = fixScaleHeight;
        // Example: view 1920x1080, video 640x480, aspect 1.333. Since 1.777 >= 1.333, width =
        // (int)(1080*1.333) = 1440, giving scaleX 0.75, scaleY 1 and bars at left and right. For a
        // 1080x1920 view and 16:9 video, height = (int)(1080/1.777) = 607, so scaleY ≈ 0.316.
        if (viewWidth / viewHeight >= fVideoScale) {
            fixScaleWidth = (int) (fixScaleHeight * fVideoScale);
        } else {
            fixScaleHeight = (int) (fixScaleWidth / fVideoScale);
        }
        float scaleX = (float) fixScaleWidth / viewWidth;
        float scaleY = (float) fixScaleHeight / viewHeight;

        Matrix4f matrix = new Matrix4f();
        matrix.scale(scaleX, scaleY, 1);
        return matrix;
    }

    public Surface getSubtitleSurface() {
        return mSubtitleSurface;
    }

    public Surface getVideoDecodeSurface() {
        return mVideoSurface;
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7762,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7763,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The GL thread and its context end in super.onDetachedFromWindow. The textures are
        // detached first, on that thread while its context is current, so that onSurfaceCreated
        // can attach them to the new context of a view attached again.
        FutureTask<Void> detach = new FutureTask<>(() -> {
            mVideoSurfaceTexture.detachFromGLContext();
            mSubtitleSurfaceTexture.detachFromGLContext();
        }, null);
        queueEvent(detach);
        try {
            // Blocks the calling thread until the GL thread has run the detach; a failure is only
            // printed, and the view is still detached.
            detach.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow");
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (PatchProxy.proxy(new Object[]{gl}, this, patch$Redirect, false, 7759,
                new Class[]{GL10.class}, Void.TYPE).isSupport) {
            return;
        }
        // Once released there is nothing to draw.
        if (mVideoSurfaceTexture == null) {
            return;
        }
        // Must run on the GL thread with texture 1 attached; it also refreshes the transform read
        // below.
        mVideoSurfaceTexture.updateTexImage();
        GLES20.glUseProgram(m_program);

        GLES20.glViewport(0, 0, getWidth(), getHeight());

        // 绑定外部纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mVideoTexture);
        int location = GLES20.glGetUniformLocation(m_program, "surfaceTexture"); // 纹理采样器
        GLES20.glUniform1i(location, 0);

        // 纹理坐标旋转矩阵
        int uniform_texMat = GLES20.glGetUniformLocation(m_program, "texMat");

        // getTransformMatrix yields a column-major 4x4, so it is uploaded with transpose false.
        float texMat[] = new float[16];
        mVideoSurfaceTexture.getTransformMatrix(texMat);
        FloatBuffer buffer = FloatBuffer.wrap(texMat);
        GLES20.glUniformMatrix4fv(uniform_texMat, 1, false, buffer);

        int uniform_mat = GLES20.glGetUniformLocation(m_program, "mvp");
        // The matrix has only diagonal entries, so the element order of getArray does not matter
        // for this upload.
        buffer = FloatBuffer.wrap(genMVPMatrix().getArray());
        GLES20.glUniformMatrix4fv(uniform_mat, 1, false, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        float matrix[] = new float[16];
        // The subtitle texture is latched on every frame, which is how subtitles still update in
        // DRT mode. Texture unit 0 and the sampler uniform carry over from the video pass.
        mSubtitleSurfaceTexture.updateTexImage();
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSubtitleTexture);
        mSubtitleSurfaceTexture.getTransformMatrix(matrix);
        buffer = FloatBuffer.wrap(matrix);
        GLES20.glUniformMatrix4fv(uniform_texMat, 1, false, buffer);

        // An identity mvp makes the subtitle quad span the whole view, matching the buffer size
        // set in onSurfaceChanged.
        Matrix4f identity = new Matrix4f();
        identity.loadIdentity();
        buffer = FloatBuffer.wrap(identity.getArray());
        GLES20.glUniformMatrix4fv(uniform_mat, 1, false, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        statRenderFPS();
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int i, int i1) {
        if (PatchProxy
                .proxy(new Object[]{gl, new Integer(i), new Integer(i1)}, this, patch$Redirect,
                        false, 7758, new Class[]{GL10.class, Integer.TYPE, Integer.TYPE},
                        Void.TYPE)
                .isSupport) {
            return;
        }
        if (mSubtitleSurfaceTexture == null) {
            return;
        }
        mSubtitleSurfaceTexture.setDefaultBufferSize(i, i1);
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        if (PatchProxy.proxy(new Object[]{gl, eglConfig}, this, patch$Redirect, false, 7757,
                new Class[]{GL10.class, EGLConfig.class}, Void.TYPE).isSupport) {
            return;
        }
        if (mVideoSurfaceTexture == null) {
            return;
        }
        setupGLResource();
        // The view's size is set here as a first value; onSurfaceChanged follows and sets the
        // surface's actual size.
        mSubtitleSurfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
        // Source-alpha blending lets transparent subtitle pixels show the video drawn beneath; it
        // stays enabled for both passes.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Each attach has its own try, so a failed video attach does not stop the subtitle attach.
        try {
            mVideoSurfaceTexture.attachToGLContext(mVideoTexture);
            Log.e(TAG, "mVideoSurfaceTexture attached to gl context success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mSubtitleSurfaceTexture.attachToGLContext(mSubtitleTexture);
            Log.e(TAG, "mSubtitleSurfaceTexture attached to gl context success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7761, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        // Each texture is released before its Surface, and both fields are then nulled. The null
        // checks make a repeated call do nothing. Synchronized with the renderer callbacks, so the
        // GL thread never works on a texture released under it.
        if (mVideoSurfaceTexture != null) {
            // Surfaces handed out earlier belong to these textures, and the getters return null
            // after this call.
            mVideoSurfaceTexture.release();
            mVideoSurface.release();
            mVideoSurface = null;
            mVideoSurfaceTexture = null;
        }
        if (mSubtitleSurfaceTexture != null) {
            mSubtitleSurfaceTexture.release();
            mSubtitleSurface.release();
            mSubtitleSurface = null;
            mSubtitleSurfaceTexture = null;
        }
    }

    /**
     * Only stores the size; genMVPMatrix reads it on the next drawn frame, and no render is
     * requested here.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Called from onSurfaceCreated on the GL thread. A link failure is logged and setup continues.
     */
    public void setupGLResource() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7764, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        m_vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(m_vertexShader, strVertexShader);
        GLES20.glCompileShader(m_vertexShader);

        m_pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(m_pixelShader, strOESPixelShader);
        GLES20.glCompileShader(m_pixelShader);

        m_program = GLES20.glCreateProgram();
        GLES20.glAttachShader(m_program, m_vertexShader);
        GLES20.glAttachShader(m_program, m_pixelShader);
        GLES20.glLinkProgram(m_program);

        IntBuffer linkSuccess = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(m_program, GLES20.GL_LINK_STATUS, linkSuccess);
        if (linkSuccess.get(0) == 0) {
            Log.e(TAG, "link program fail " + GLES20.glGetProgramInfoLog(m_program));
        }

        // Four vertices in triangle-strip order (top-left, bottom-left, top-right, bottom-right),
        // five floats each. They cover clip space -1..1, with v = 1 at the top.
        float vertex[] = new float[] {
                // vPos(x,y,z); vtex(u,v)
                -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
                -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
        };

        FloatBuffer buffer = FloatBuffer.wrap(vertex);

        m_vbo = IntBuffer.allocate(1);
        GLES20.glGenBuffers(1, m_vbo);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vbo.get(0));
        // Size in bytes: 20 floats × 4 = 80.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4,
                buffer, GLES20.GL_STATIC_DRAW);

        int location = GLES20.glGetAttribLocation(m_program, "vPos");
        // Stride 20 bytes = 5 floats per vertex: vPos reads 3 floats at offset 0, and vTex reads 2
        // at offset 12, just past the position. This state stays set, so onDrawFrame binds no
        // attributes.
        GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glEnableVertexAttribArray(location);

        location = GLES20.glGetAttribLocation(m_program, "vTex");
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glEnableVertexAttribArray(location);
    }

    /**
     * Counts each drawn frame; once the counter's size reaches 10 it logs the counter's text and
     * clears it.
     */
    public void statRenderFPS() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7766,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        mRenderStat.incCounter();
        if (mRenderStat.size() >= 10) {
            Log.i(TAG, "render fps:" + mRenderStat.toString());
            mRenderStat.clear();
        }
    }
}
