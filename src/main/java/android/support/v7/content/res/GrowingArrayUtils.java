/*
 * Appends to an array that is kept with a separate count of slots in use, as inflate does with its
 * color and state-spec lists. Each call writes at index size and returns the array the caller must
 * keep, which is a new larger copy when the old one was full.
 */
package android.support.v7.content.res;

import java.lang.reflect.Array;

/**
 * Appends to arrays that may hold more slots than are in use.
 */
final class GrowingArrayUtils {

    /**
     * Puts element at index size, doubling the array first when it is full.
     */
    static int[] append(int[] array, int size, int element) {
        if (size >= array.length) {
            // Doubling keeps the number of copies low; a length-0 array at size 0 grows to 4, and
            // a full 20-slot array grows to 40.
            int[] grown = new int[Math.max(size * 2, 4)];
            // Only the first size slots are copied; anything past size in the old array is
            // dropped.
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = element;
        return array;
    }

    @SuppressWarnings("unchecked")
    static <T> T[] append(T[] array, int size, T element) {
        if (size >= array.length) {
            // Creating the copy from the runtime component type keeps its element type, so an
            // int[][] stays an int[][] and the caller's assignment does not fail with an
            // ArrayStoreException or ClassCastException.
            T[] grown = (T[]) Array.newInstance(array.getClass().getComponentType(), Math.max(size * 2, 4));
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = element;
        return array;
    }
}
