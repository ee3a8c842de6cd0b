package app.drag;

/**
 * A row told when the user picks it up to drag it and when it is dropped.
 */
public interface DragHolder {
    void onDragStart();

    void onDragEnd();
}
