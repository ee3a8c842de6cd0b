package com.prisario.music.model.glvisualizer;

/**
 * Stand-in for the manager of the OpenGL visualizer's shared GL resources (textures, shader
 * programs). The stand-in renderer (OpenGLVisualizer) holds none, so release has nothing to free.
 */
public class GlVisualizerManager {
    private static final GlVisualizerManager INSTANCE = new GlVisualizerManager();

    public static GlVisualizerManager getInstance() {
        return INSTANCE;
    }

    /** Frees the GL resources when the full-screen visualizer closes. */
    public void release() {
    }
}
