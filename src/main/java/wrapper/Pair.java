/*
 * Mutable holder for two untyped values, both null until set; callers cast what they read.
 */
package wrapper;

public class Pair {

    private Object first;
    private Object second;

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public void setFirst(Object first) {
        this.first = first;
    }

    public void setSecond(Object second) {
        this.second = second;
    }
}
