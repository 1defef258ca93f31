/*
 * A growable array of objects whose size and backing array are public, so callers such as Graph
 * read elements directly. It appends, overwrites by position, searches with equals and removes by
 * shifting later elements left, and its capacity grows in steps of the constructor's increment.
 */
import java.io.Serializable;

public class List implements Serializable {
    /**
     * Count of used slots; array slots at and beyond it are spare capacity.
     */
    public int size;
    int inc;

    public Object elements[];

    public List(int initialsize, int increment) {
        elements = new Object[initialsize];
        inc = increment;
        size = 0;
    }

    public final void expandBy(int n) {
        int l = elements.length;
        Object t[] = elements;
        elements = new Object[l + n];
        System.arraycopy(t, 0, elements, 0, t.length);
    }

    public final void addElement(Object v) {
        // Grows only when full; e.g. 50 slots with inc 50 become 100 on the 51st add.
        if (size >= elements.length) expandBy(inc);
        elements[size] = v;
        size += 1;
    }

    public final void setElementAt(Object v, int pos) {
        if (pos >= elements.length) {
            // Grows by inc or by just enough to reach pos, whichever is larger: from length 50
            // with inc 50, pos 60 gives 100 and pos 120 gives 121.
            expandBy(pos - elements.length + 1 < inc
                    ? inc
                    : pos - elements.length + 1);
        }
        elements[pos] = v;
        // Writing past size extends it, and any skipped slots stay null.
        if (pos >= size) size = pos + 1;
    }

    public final void removeAllElements() {
        // Capacity returns to 50 whatever initial size the constructor was given.
        elements = new Object[50];
        size = 0;
    }


    public final Object elementAt(int pos) {
        return elements[pos];
    }

    public final int size() {
        return size;
    }

    public final boolean contains(Object o) {
        int k = 0;
        while (k < size) {
            // o must not be null, since its equals method is called against each used slot.
            if (o.equals(elements[k])) return true;
            ++k;
        }
        return false;
    }

    public final int indexOf(Object o) {
        int k = 0;
        while (k < size) {
            if (o.equals(elements[k])) return k;
            ++k;
        }
        return -1;
    }

    public final void removeElement(Object o) {
        int i = indexOf(o);                                    // Find object
        if (i != -1) {                                            // Found
            // Later elements shift left by one, and the old last slot beyond the new size keeps
            // its reference.
            for (int j = i + 1; j < size; j++) {    //   Close hole in array
                elements[j - 1] = elements[j];
            }
            size--;
        }

    }

}
