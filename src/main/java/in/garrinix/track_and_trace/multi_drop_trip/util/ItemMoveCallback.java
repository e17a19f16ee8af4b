/*
 * Lets the user long-press a drop-off row and drag it up or down, with no swiping. ItemTouchHelper
 * drives the callbacks: each row crossed goes to the adapter through onRowMoved, the start of a
 * drag goes to onRowSelected, and the drop goes to onRowClear. The callback keeps no list state of
 * its own.
 */
package in.garrinix.track_and_trace.multi_drop_trip.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.multi_drop_trip.adapter.MultiDropOffsAddressAdapter;

/**
 * Drag (up and down, no swipe) to reorder the drop-off rows. The adapter decides which moves are
 * allowed and highlights the dragged row.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag directions are up and down; the second argument, 0, gives no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Dragging the row at position 2 over the row at position 1 calls onRowMoved(2, 1). True
        // is returned every time, so any refusal of a move has to happen inside onRowMoved.
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag reaches the adapter, and only for DropOffViewHolder rows,
        // passing the row's layout position. The idle state on release is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof MultiDropOffsAddressAdapter.DropOffViewHolder) {
            adapter.onRowSelected((MultiDropOffsAddressAdapter.DropOffViewHolder) viewHolder, viewHolder.getLayoutPosition());
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super resets the dragged view first, then the adapter restores its own look for the row.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof MultiDropOffsAddressAdapter.DropOffViewHolder) {
            adapter.onRowClear((MultiDropOffsAddressAdapter.DropOffViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(MultiDropOffsAddressAdapter.DropOffViewHolder myViewHolder, int layoutPosition);

        void onRowClear(MultiDropOffsAddressAdapter.DropOffViewHolder myViewHolder);
    }
}
