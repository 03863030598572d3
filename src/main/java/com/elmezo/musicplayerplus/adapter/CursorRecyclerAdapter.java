/*
 * Abstract RecyclerView adapter backed by a database Cursor, where a subclass only implements
 * bindViewHolder(VH, Cursor) for a cursor already moved to the row. The dataValid flag and the
 * cursor together decide whether rows exist: while either is missing, the count is zero and
 * binding throws. A private DataSetObserver registered on the current cursor flips dataValid on
 * change or invalidation and refreshes the list. swapCursor moves that observer from the old
 * cursor to the new one.
 */
package com.elmezo.musicplayerplus.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private boolean dataValid;
    private Cursor cursor;
    private final DataSetObserver observer = new CursorObserver();

    protected CursorRecyclerAdapter(Context context, Cursor cr) {
        this.context = context;
        this.cursor = cr;
        if (cr != null) {
            this.dataValid = true;
            cr.registerDataSetObserver(observer);
        }
        // Stable ids come from the cursor's _id column through getItemId.
        setHasStableIds(true);
    }

    private boolean isCursorValid() {
        return this.dataValid && this.cursor != null;
    }

    @Override
    public int getItemCount() {
        return isCursorValid() ? this.cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the row's _id, or 0 when the cursor is invalid or cannot move to the position; a
        // cursor without an _id column makes getColumnIndexOrThrow throw IllegalArgumentException.
        return isCursorValid() && this.cursor.moveToPosition(position) ? this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id")) : 0;
    }

    public abstract void bindViewHolder(VH vh, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (isCursorValid()) {
            if (this.cursor.moveToPosition(position)) {
                bindViewHolder(viewHolder, this.cursor);
                return;
            }
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        throw new IllegalStateException("this should only be called when the cursor is valid");
    }

    /**
     * Unlike swapCursor, this closes the replaced cursor. Passing the current cursor closes
     * nothing, because swapCursor then returns null.
     */
    public void changeCursor(Cursor cursor) {
        final Cursor old = this.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public Cursor swapCursor(Cursor cursor) {
        // When the same cursor is passed, nothing changes and null is returned, so callers never
        // close the cursor still in use.
        if (cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(this.observer);
        }
        this.cursor = cursor;
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }
        // Passing null empties the list: dataValid becomes false and getItemCount returns 0.
        this.dataValid = cursor != null;
        notifyDataSetChanged();
        return oldCursor;
    }

    private class CursorObserver extends DataSetObserver {
        private CursorObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
