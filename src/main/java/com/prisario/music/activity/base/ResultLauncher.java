package com.prisario.music.activity.base;

/**
 * Starts a screen for a result with the given input, the way a screen registered it for a request
 * code (see BMusicActivity.getResultLauncher).
 */
public interface ResultLauncher<I> {
    void launch(I input);
}
