/*
 * Creates an EGL14 context and a window surface on an Android Surface, makes them current on the
 * calling thread, and later tears them down. setupGLContext must run first; after that, swapBuffer
 * presents the surface, and destroy unbinds and frees the surface and context. destroy does not
 * reset mDisplay, so each builder can be set up only once.
 */
package com.evlarex.videolib;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

public class EGLContextBuilder {
    public EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    public EGLConfig mConfig = null;
    public EGLSurface mWindowSurface = null;
    /**
     * Unbinds the context from this thread before destroying the surface and context. Resetting
     * the fields keeps a second call from destroying them again.
     */
    public void destroy(){
        EGL14.eglMakeCurrent(mDisplay,EGL14.EGL_NO_SURFACE,EGL14.EGL_NO_SURFACE,EGL14.EGL_NO_CONTEXT);

        if(mWindowSurface != null) {
            EGL14.eglDestroySurface(mDisplay, mWindowSurface);
            mWindowSurface = null;
        }

        if(mContext != EGL14.EGL_NO_CONTEXT){
            EGL14.eglDestroyContext(mDisplay,mContext);
            mContext = EGL14.EGL_NO_CONTEXT;
        }
    }
    public EGLConfig getEGLConfig(){
        return mConfig;
    }
    public EGLSurface getWindowSurface(){
        return mWindowSurface;
    }
    /**
     * Returns false if a display is already held, which includes any earlier attempt that got past
     * eglGetDisplay, or if any EGL step fails.
     */
    public boolean setupGLContext(int glVersion, Surface surface){
        if(mDisplay != EGL14.EGL_NO_DISPLAY){
            return false;
        }

        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if(mDisplay == EGL14.EGL_NO_DISPLAY){
            return false;
        }

        int[] version = new int[1];
        int[] minor = new int[1];
        boolean bRet = EGL14.eglInitialize(mDisplay, version, 0, minor, 0);
        if(!bRet){
            return false;
        }

        // Requests 8 bits each for red, green, blue and alpha, and uses the first matching config.
        int[] RGB = new int[] {
                EGL14.EGL_RED_SIZE,8,
                EGL14.EGL_GREEN_SIZE,8,
                EGL14.EGL_BLUE_SIZE,8,
                EGL14.EGL_ALPHA_SIZE,8,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        bRet = EGL14.eglChooseConfig(mDisplay,RGB,0,configs,0,1,numConfigs,0);
        if(!bRet){
            return false;
        }
        mConfig = configs[0];

        // The caller's glVersion, such as 2, selects the OpenGL ES client version of the context.
        int[] attri = new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION,glVersion,EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay,mConfig,EGL14.EGL_NO_CONTEXT,attri,0);

        int[] surf = new int[] {EGL14.EGL_NONE};
        try {
            mWindowSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, surf, 0);
            if(mWindowSurface == null || EGL14.EGL_NO_SURFACE.equals(mWindowSurface)){
                return false;
            }
            // Binds the context and surface to the calling thread, so GL calls made afterwards
            // must come from this same thread.
            if(!EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext)){
                return false;
            }
        }catch (Exception e){
            Log.e("EGL","setupGLContext exception:" + e.getMessage());
            return false;
        }

        return true;
    }
    public void swapBuffer(){
        EGL14.eglSwapBuffers(mDisplay,mWindowSurface);
    }
}
