/*
 * Turns a long press on a drop-off row of the edit list into an up-or-down drag, with no swipe.
 * ItemTouchHelper drives the callbacks. Each row crossed is reported to onRowMoved as a from/to
 * pair, the drag start goes to onRowSelected, and the drop goes to onRowClear. The list itself
 * lives in whatever implements ItemTouchHelperContract.
 */
package in.garrinix.track_and_trace.multi_drop_trip.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.multi_drop_trip.adapter.EditMultiDropOffsAddressAdapter;

/**
 * Drag (long press, up or down) to reorder the drop-offs of EditMultiDropOffsAddressAdapter; no
 * swiping. The adapter decides which moves are allowed.
 */
public class ItemMoveCallbackEMD extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallbackEMD(ItemTouchHelperContract adapter) {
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
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down are the only drag directions; 0 gives no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Moving the row at 0 past the row at 1 calls onRowMoved(0, 1). Returning true
        // unconditionally means every move is taken, so any limit lives in onRowMoved.
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Fires only when a drag begins on an edit-list row, passing its adapter position. The
        // release comes back as the idle state, and clearView handles it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof EditMultiDropOffsAddressAdapter.DropOffViewHolder)
            adapter.onRowSelected((EditMultiDropOffsAddressAdapter.DropOffViewHolder) viewHolder, viewHolder.getAdapterPosition());
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base reset runs before the adapter restores the row's look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof EditMultiDropOffsAddressAdapter.DropOffViewHolder)
            adapter.onRowClear((EditMultiDropOffsAddressAdapter.DropOffViewHolder) viewHolder);
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(EditMultiDropOffsAddressAdapter.DropOffViewHolder myViewHolder, int position);

        void onRowClear(EditMultiDropOffsAddressAdapter.DropOffViewHolder myViewHolder);
    }
}
