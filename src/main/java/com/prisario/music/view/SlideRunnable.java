package com.prisario.music.view;

/**
 * Steps a SlideImageRaw through its frames in a loop while it is attached; the view removes it
 * on detach.
 */
class SlideRunnable implements Runnable {
    private static final long FRAME_DELAY = 400L;
    private final SlideImageRaw view;

    SlideRunnable(SlideImageRaw view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setImageDrawable(view.frames[view.index]);
        view.index = (view.index + 1) % view.frames.length;
        view.postDelayed(this, FRAME_DELAY);
    }
}
