/*
 * Iterates the rows of an Android Cursor. Turning each row into a value is left to readRow, and
 * close shuts the cursor if it is still open.
 */
package pl.rendator.rfcore.e.cursor;

import android.database.Cursor;

public abstract class CursorIterator<T> implements CloseableIterator<T>{
    private static final String TAG = "a";

    private final Cursor cursor;

    public CursorIterator(Cursor cursor) {
        this.cursor = cursor;
    }

    protected abstract T readRow(Cursor cursor);

    private boolean isCursorOpen(){
        return this.cursor != null && !this.cursor.isClosed();
    }

    public void close(){
        if(this.isCursorOpen()) {
        this.cursor.close();
    }
    }

    /**
     * False once the cursor is closed or on or past its last row. An empty cursor reports
     * after-last, so it yields nothing.
     */
    public boolean hasNext(){
        return this.isCursorOpen() && !this.cursor.isLast() && !this.cursor.isAfterLast();
    }

    public T next(){
        // moveToNext advances before the read, so a fresh cursor at position -1 yields its first
        // row; past the end this returns null.
        if(!this.cursor.moveToNext()){
            return null;
        }
        return this.readRow(this.cursor);
    }
}
