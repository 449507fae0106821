/*
 * Offers helpers for functional-style work over Iterables, with the per-element logic passed in
 * through the Filter, Mapper and Reducer callbacks. enumerate and map return lazy views: each
 * element is pulled from the source only when next is called, and every new iterator starts again
 * from the source. filter and reduce run over the whole source as soon as they are called.
 */
package pl.edu.agh.alvisc.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ListUtils {
    public static interface Filter<T> {
        public boolean filter(T v);
    }

    public static interface Mapper<R, T> {
        public R map(T v);
    }

    public static interface Reducer<R, T> {
        public R reduce(R acc, T v);
    }

    /**
     * Pairs an element with its position, counted from the start value given to enumerate.
     */
    public static class Enumerated<T> {
        public Enumerated(T elem, int index) {
            this.elem = elem;
            this.index = index;
        }

        public T getElem() {
            return elem;
        }

        public int getIndex() {
            return index;
        }

        public T elem;
        public int index;
    }


    public static <T> Iterable<Enumerated<T>> enumerate(Iterable<T> lst) {
        return enumerate(lst, 0);
    }

    /**
     * Indexes start at begin and rise by one per element, so enumerating a, b, c from 5 yields
     * (a,5), (b,6), (c,7).
     */
    public static <T> Iterable<Enumerated<T>> enumerate(final Iterable<T> lst, final int begin) {
        return new Iterable<Enumerated<T>>() {
            public Iterator<Enumerated<T>> iterator() {
                return new Iterator<Enumerated<T>>() {
                    // Each iterator walks the list again from begin
                    private int index = begin;

                    private Iterator<T> it = lst.iterator();

                    public Enumerated<T> next() {
                        // Post-increment hands out the current index before advancing it, so the
                        // first element gets begin.
                        return new Enumerated<T>(it.next(), index++);
                    }

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public void remove() {

                    }
                };
            }
        };
    }

    public static <R, T, U extends T> Iterable<R> map(final Mapper<R, T> mapper, Iterable<U> lst) {
        return new Iterable<R>() {
            public Iterator<R> iterator() {
                return new Iterator<R>() {
                    // Each iterator walks the list again
                    private Iterator<U> it = lst.iterator();

                    public R next() {
                        return mapper.map(it.next());
                    }

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public void remove() {
                    }
                };
            }
        };
    }

    /**
     * Returns a snapshot of the matches in source order; an empty source gives an empty list.
     */
    public static <T, U extends T> Iterable<U> filter(Filter<T> fn, Iterable<U> lst) {
        ArrayList<U> temp = new ArrayList<U>();

        for (U t : lst) {
            if (fn.filter(t)) {
                temp.add(t);
            }
        }
        return temp;
    }

    /**
     * An empty source returns begin unchanged; otherwise each result feeds the next call, so
     * summing 1, 2, 3 from 0 goes 1, 3, 6.
     */
    public static <R, T, U extends T> R reduce(Reducer<R, T> fn, R begin, Iterable<U> lst) {
        R result = begin;

        for (T v : lst) {
            result = fn.reduce(result, v);
        }

        return result;
    }
}
