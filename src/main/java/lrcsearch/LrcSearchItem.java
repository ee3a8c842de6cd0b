package lrcsearch;

/** An entry of the online lyric search. */
public class LrcSearchItem {
}
