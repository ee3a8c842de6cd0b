package com.prisario.music.activity;

/** Where a list was scrolled to: the first visible row and its top offset. */
class ScrollPosition {
    final int position;
    final int offset;

    ScrollPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
