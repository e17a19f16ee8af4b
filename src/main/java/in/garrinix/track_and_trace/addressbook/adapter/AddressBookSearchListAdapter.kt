/*
 * Shows AddressBook entries as a selectable search list in a RecyclerView, each row with the name
 * (or "--" when null) and a full address string from DataHelper. A tap anywhere on the row reports
 * the row's current adapter position to addressBookListener, and the caller looks the entry up in
 * the same list it passed in.
 */
package `in`.garrinix.track_and_trace.addressbook.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.addressbook.model.AddressBook
import `in`.garrinix.track_and_trace.helpers.DataHelper
import kotlinx.android.synthetic.main.addressbook_search_item.view.*

class AddressBookSearchListAdapter(val list: ArrayList<AddressBook>) : RecyclerView.Adapter<AddressBookSearchListAdapter.ViewHolder>() {

    // Set by the caller after construction; while it is null, row taps are ignored.
    var addressBookListener: AddressBookListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.addressbook_search_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface AddressBookListener {
        fun onAddressSelected(position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(addressBook: AddressBook) {
            itemView.tvName.text = addressBook.name ?: "--"
            itemView.tvCompleteAddress.text = getCompleteAddress(addressBook)

            itemView.setOnClickListener {
                // Skips taps that arrive while the row has no adapter position (-1), such as
                // during removal.
                if (adapterPosition > -1)
                    addressBookListener?.onAddressSelected(adapterPosition)
            }
        }


        fun getCompleteAddress(addressBook: AddressBook): String {
            return DataHelper.getAddressStringFromAddressBook(addressBook)
        }

    }

}
