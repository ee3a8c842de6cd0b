package app.drag;

/**
 * An adapter whose rows can be dragged to a new place (see ItemTouchCallback). Called once per
 * step of a drag: the rows at the two adapter positions swap places.
 */
public interface DragAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
