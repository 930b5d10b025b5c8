/*
 * Checks that TransformingSequence applies its function lazily. A counter in the lambda shows no
 * call when the iterator is made, and exactly one more call per next().
 */
package app.sequence;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;

import org.junit.Test;

public class TransformingSequenceTest {

    @Test
    public void mapsLazily() {
        AtomicInteger calls = new AtomicInteger();
        TransformingSequence<Integer, String> seq = new TransformingSequence<>(
                CollectionsKt.asSequence(Arrays.asList(1, 2, 3)),
                x -> { calls.incrementAndGet(); return "#" + x; });
        Iterator<String> it = seq.iterator();
        // Getting the iterator maps nothing yet.
        assertEquals(0, calls.get());
        assertEquals("#1", it.next());
        assertEquals(1, calls.get());
        assertEquals("#2", it.next());
        assertEquals(2, calls.get());
    }
}
