/*
 * An Iterator over a resource that the caller must release with close when done.
 */
package pl.rendator.rfcore.e.cursor;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T> {
    void close();
}
