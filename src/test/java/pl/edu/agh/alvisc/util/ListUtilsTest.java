/*
 * Checks that the iterables returned by ListUtils.enumerate and ListUtils.map yield the same items
 * when iterated a second time.
 */
package pl.edu.agh.alvisc.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListUtilsTest {

    @Test
    public void enumerateAndMapCanBeIteratedAgain() {
        // The second argument is the first index, so a and b are numbered 1 and 2.
        Iterable<ListUtils.Enumerated<String>> enumerated = ListUtils.enumerate(asList("a", "b"), 1);
        Iterable<Integer> lengths = ListUtils.map(new ListUtils.Mapper<Integer, String>() {
            public Integer map(String v) {
                return v.length();
            }
        }, asList("a", "bc"));
        // Two passes are made because an iterable that could be walked only once would give empty
        // lists on the second pass.
        for (int pass = 0; pass < 2; pass++) {
            List<String> items = new ArrayList<String>();
            for (ListUtils.Enumerated<String> e : enumerated) {
                items.add(e.getIndex() + e.getElem());
            }
            assertEquals(asList("1a", "2b"), items);
            List<Integer> mapped = new ArrayList<Integer>();
            for (Integer i : lengths) {
                mapped.add(i);
            }
            assertEquals(asList(1, 2), mapped);
        }
    }
}
