/*
 * Wraps a Kotlin Sequence so that each element is passed through a function only as it is
 * iterated. Every iterator() call opens a new iterator on the source, and next() applies the
 * transformer to each element it returns. The resulting sequence is read-only.
 */
package app.sequence;

import java.util.Iterator;
import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> sequence;
    public final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Objects.requireNonNull(sequence, "sequence");
        Objects.requireNonNull(transformer, "transformer");
        // Unchecked casts drop the wildcard bounds. Source elements are only read and results are
        // only returned, so the declared variance still holds.
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {

            public final Iterator<T> iterator;

            {
                iterator = sequence.iterator();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public R next() {
                // The transformer runs once per next() call and its results are not cached, so
                // iterating twice invokes it twice.
                return transformer.invoke(iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
