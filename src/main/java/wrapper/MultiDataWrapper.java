/*
 * Fixed-size holder for several untyped values addressed by position, letting one object carry a
 * group of values. Callers must know which index holds what and cast the result of get.
 */
package wrapper;

public class MultiDataWrapper {

    private final Object[] values;

    /**
     * Slots start null and the size never changes; an index outside 0 to size - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MultiDataWrapper(int i) {
        values = new Object[i];
    }

    /**
     * Copies the arguments in order, so of("a", 2).get(1) returns 2.
     */
    public static MultiDataWrapper of(Object... objects) {
        MultiDataWrapper multiDataWrapper = new MultiDataWrapper(objects.length);
        for (int i = 0; i < objects.length; i++) {
            multiDataWrapper.set(i, objects[i]);
        }
        return multiDataWrapper;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    @Override
    public String toString() {
        // For example, of("a", 2) prints "MultiDataWrapper { 0 : a, 1 : 2 }", and a wrapper with
        // no slots prints "MultiDataWrapper {  }".
        StringBuilder builder = new StringBuilder();
        builder.append("MultiDataWrapper {").append(" ");
        for (int i = 0; i < values.length; i++) {
            builder.append(i).append(" : ").append(values[i]);
            if (i != values.length - 1) {
                builder.append(", ");
            }
        }
        builder.append(" }");
        return builder.toString();
    }

}
