/*
 * Shows a list of AddressBook entries in a RecyclerView, each row with the name (or "--" when
 * null), a full address string built by DataHelper, and edit and delete buttons. The adapter reads
 * the list it was given directly, so a caller that changes that list must notify the adapter
 * itself. Edit and delete taps go to addressBookListener as the row's current adapter position,
 * which the caller maps back to the list.
 */
package `in`.garrinix.track_and_trace.addressbook.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.addressbook.model.AddressBook
import `in`.garrinix.track_and_trace.helpers.DataHelper
import kotlinx.android.synthetic.main.addressbook_item.view.*

class AddressBookListAdapter(val list: ArrayList<AddressBook>) : RecyclerView.Adapter<AddressBookListAdapter.ViewHolder>() {

    // Optional and set after construction; while it is null, edit and delete taps do nothing.
    var addressBookListener: AddressBookListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.addressbook_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface AddressBookListener {
        fun onAddressEdit(position: Int)
        fun onAddressDelete(position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(addressBook: AddressBook) {
            itemView.tvName.text = addressBook.name ?: "--"
            itemView.tvCompleteAddress.text = getCompleteAddress(addressBook)

            itemView.tvEdit.setOnClickListener {
                // adapterPosition is -1 (NO_POSITION) while the row is being removed or its layout
                // is pending, so such taps are dropped instead of passing an invalid index.
                if (adapterPosition > -1)
                    addressBookListener?.onAddressEdit(adapterPosition)
            }
            itemView.tvDelete.setOnClickListener {
                if (adapterPosition > -1)
                    addressBookListener?.onAddressDelete(adapterPosition)
            }
        }


        fun getCompleteAddress(addressBook: AddressBook): String {
            return DataHelper.getAddressStringFromAddressBook(addressBook)
        }

    }

}
