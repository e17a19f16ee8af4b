/*
 * Shows a searchable, paged list of saved addresses and lets the user add, edit or delete entries
 * through bottom sheets. `getData` sends the current offset `count` and search text `filterString`
 * to `AddressBookListHelper`, and `onAddressListSuccess` then copies the rows from
 * `PrivateExchange` into `list`, which the adapter displays. Adding or editing runs a chain of
 * steps: tapping the search field opens Places Autocomplete, the result goes to `PlaceDetail`, and
 * `onSuccess` fills the open sheet through `setAddress`. On submit, the sheet serialises an
 * `AddressBook` to JSON and sends it through `CreateAddressBookHelper`. The `et_` view references
 * and `selectedAddress` always belong to the sheet opened most recently, and `message` is set
 * before each request so the success callback can show it.
 */
package `in`.garrinix.track_and_trace.addressbook

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder
import `in`.garrinix.track_and_trace.Constants.ApiConstants
import `in`.garrinix.track_and_trace.PrivateExchange
import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.addressbook.adapter.AddressBookListAdapter
import `in`.garrinix.track_and_trace.addressbook.helper.AddressBookListHelper
import `in`.garrinix.track_and_trace.addressbook.helper.CreateAddressBookHelper
import `in`.garrinix.track_and_trace.addressbook.model.AddressBook
import `in`.garrinix.track_and_trace.helpers.DataHelper
import `in`.garrinix.track_and_trace.helpers.NetworkErrorHandler
import `in`.garrinix.track_and_trace.models.Address
import `in`.garrinix.track_and_trace.utils.PlaceDetail
import `in`.garrinix.track_and_trace.utils.ValidationUtils
import kotlinx.android.synthetic.main.addressbook_list_activity.*
import org.json.JSONObject

class AddressBookActivity : AppCompatActivity(), AddressBookListHelper.BranchListCallBack,
    PlaceDetail.GetPlaceCallback, CreateAddressBookHelper.CreateAddressCallBack
    , AddressBookListAdapter.AddressBookListener, SearchView.OnQueryTextListener {

    // Built over the same `list` instance, so refreshing means changing `list` in place and
    // notifying the adapter, never assigning a new list.
    var adapter: AddressBookListAdapter? = null
    // Offset sent with each list request. It is reset to 0 by pull-to-refresh, by a search change
    // and after a successful save, and raised by 20 when the user scrolls to the bottom.
    var count: Int = 0
    // These view references are reassigned each time a sheet opens, so `setAddress` always writes
    // into the most recently opened sheet.
    var et_line1: TextInputEditText? = null
    var et_line2: TextInputEditText? = null
    var et_locality: TextInputEditText? = null
    var et_landMark: TextInputEditText? = null
    var et_name: TextInputEditText? = null
    var et_city: TextInputEditText? = null
    var et_state: TextInputEditText? = null
    var et_pincode: TextInputEditText? = null
    var et_search: TextInputEditText? = null

    // Place the user picked, or the stored entry being edited. Submit refuses to save while this
    // is null.
    var selectedAddress: Address? = null

    // Only ever cleared and refilled, so the adapter keeps pointing at it.
    var list =  ArrayList<AddressBook>()

    // Search text sent with every list request. It is emptied after a successful save.
    var filterString: String = ""

    // Matched in `onActivityResult` to recognise the autocomplete result.
    var GOOGLEMAPREQUESTCODE: Int = 100

    // Success text chosen before a create, update or delete request and shown by
    // `showSuccessMessage` once the helper reports success.
    var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addressbook_list_activity)
        init()
    }

    // The adapter is attached before `getData` runs, so the list callback always has an adapter to
    // notify.
    fun init() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Address Book"

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true);

        recyclerViewAddress.layoutManager= LinearLayoutManager(this,
            RecyclerView.VERTICAL,false)

        adapter = AddressBookListAdapter(list)
        recyclerViewAddress.adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.addressBookListener = this
        setRecycleViewScroll()
        getData()

        // Pull-to-refresh goes back to the first page with the current search text.
        swipeRefreshLayout.setOnRefreshListener {
            this.count =0
            getData()
        }

    }

    // Turns the swipe-refresh spinner on or off. It is also used as a busy indicator while a save
    // is in progress.
    fun showHideRefresh(show: Boolean) {
        swipeRefreshLayout?.let{
            swipeRefreshLayout.isRefreshing = show
        }

    }


    // Creates a new helper for each request. The result arrives later through
    // `onAddressListSuccess` or `onAddressListFailed`.
    fun getData() {
        AddressBookListHelper(this@AddressBookActivity, this@AddressBookActivity).getData(count,filterString)
    }

    private fun setRecycleViewScroll() {

        recyclerViewAddress.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The next page is requested only when scrolling down, at the bottom, and when the
                // list size is a non-zero multiple of 20. With 40 rows, `count` becomes 60 and is
                // sent. With 37 rows the last page was partial, so nothing is requested.
                if(dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN) && list.size > 0 && list.size % 20 == 0) {
                        count += 20
                        getData()
                    }
                }
            }
        })
    }


    // Replaces the shown rows with whatever `PrivateExchange` holds at this point and stops the
    // spinner.
    override fun onAddressListSuccess() {

        list.clear()
        list.addAll(PrivateExchange.getAddressBookArrayList())
        adapter?.notifyDataSetChanged()
        showHideRefresh(false)
    }

    override fun onAddressListFailed(httpCode: Int, errorMessage: String?) {
        showHideRefresh(false)
        NetworkErrorHandler.handleErrorMessage(httpCode,errorMessage,this)
    }


    // The search action view reports each text change to this activity through
    // `onQueryTextChange`.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.addressbook_menu, menu)
        menu?.findItem(R.id.menu_addNew).let {
            it?.isVisible =true
        }

        menu?.findItem(R.id.menu_search)?.let {
            val searchView: SearchView = it.actionView as SearchView
            searchView.isFocusable = false
            searchView.setOnQueryTextListener(this)
        }

        return super.onCreateOptionsMenu(menu)
    }

    // Both handled items still fall through to the superclass result.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.menu_addNew -> {
                showAddAddressBookBottomSheet()
            }
        }

        return super.onOptionsItemSelected(item)
    }


    // A null `addressBook` opens the sheet in add mode. Passing an entry opens it in edit mode
    // with the fields filled in.
    private fun showAddAddressBookBottomSheet(addressBook: AddressBook? = null) {
        val view = LayoutInflater.from(this).inflate(R.layout.add_addressbook_bottom_sheet, null);
        val bottomSheetDialog = BottomSheetDialog(this, R.style.DialogStyle)
        bottomSheetDialog.setContentView(view)
        var isEdit = false
        // Cleared so that a place chosen in an earlier sheet cannot pass validation in this one.
        selectedAddress = null
        et_name = bottomSheetDialog.findViewById(R.id.et_name)
        et_search = bottomSheetDialog.findViewById(R.id.et_search)
        et_line1 = bottomSheetDialog.findViewById(R.id.et_line1)
        et_line2 = bottomSheetDialog.findViewById(R.id.et_line2)
        et_locality = bottomSheetDialog.findViewById(R.id.et_locality)
        et_landMark = bottomSheetDialog.findViewById(R.id.et_landMark)
        et_city = bottomSheetDialog.findViewById(R.id.et_city)
        et_state = bottomSheetDialog.findViewById(R.id.et_state)
        et_pincode = bottomSheetDialog.findViewById(R.id.et_pincode)

        et_search?.setOnClickListener {
            gotoGoogle()
        }

        // In edit mode the stored entry is converted to an `Address` and loaded into the form.
        // This also sets `selectedAddress`, so the user can save without picking a place again.
        addressBook?.let {
            isEdit = true
            et_name?.setText(it.name ?: "")
            selectedAddress = DataHelper.getAddressFromAddressBook(it)
            setAddress(selectedAddress)
        }

        if(isEdit) {
            val tv_title = bottomSheetDialog.findViewById<TextView>(R.id.tv_title)
            tv_title!!.setText("Update Address")
        }



        val btnBack = bottomSheetDialog.findViewById<Button>(R.id.btn_back);

        btnBack!!.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        val btnSubmit = bottomSheetDialog.findViewById<Button>(R.id.btn_submit)

        btnSubmit!!.setOnClickListener {

            val name = "${et_name?.text}"
            val locality = "${et_locality?.text}"
            val city = "${et_city?.text}"
            val state = "${et_state?.text}"
            val pincode = "${et_pincode?.text}"
            val line1 = "${et_line1?.text}"
            val line2 = "${et_line2?.text}"
            val landMark = "${et_landMark?.text}"
            var isValid = true

            // Every check runs even after one fails, so all invalid fields show their errors
            // together. The pin code is optional, but if present it must pass `ValidationUtils`.
            if(name.isEmpty()) {
                et_name?.error = "Name required"
                isValid = false
            }

            if(selectedAddress == null) {
                et_search?.error = "Choose Address to continue"
                isValid = false
            }

            if(locality.isEmpty()) {
                et_locality?.error = "Locality required"
                isValid = false
            }

            if(city.isEmpty()) {
                et_city?.error = "City required"
                isValid = false
            }

            if(state.isEmpty()) {
                et_state?.error = "State required"
                isValid = false
            }



            if (pincode.isNotEmpty() && !ValidationUtils.isValidPincode(pincode)) {
                et_pincode?.error = "Invalid pin code"
                isValid = false
            }

            if(isValid) {
                val book = AddressBook()
                book.name = name
                // `completeAddress` uses `formatted_address` when it exists, otherwise
                // `getCompleteAddress()`, and falls back to an empty string if both are null.
                var completeAddress = selectedAddress?.formatted_address
                if(selectedAddress == null || completeAddress == null) {
                    completeAddress = selectedAddress?.getCompleteAddress()
                }
                book.completeAddress = completeAddress ?: ""
                book.city = city
                book.state = state
                book.line1 = line1
                book.line2 = line2
                book.locality = locality
                book.landmark = landMark
                book.pincode = pincode
                book.country = selectedAddress?.country ?: ""
                book.countryShort = selectedAddress?.countryCode ?: ""

                // Only an edit carries the existing `_id`.
                if(isEdit) {
                    book._id = addressBook?._id
                }

                // Compares each typed field with the picked place's value, treating null as empty.
                // Any edit to line1, line2, landmark, locality or pin code sets `isDiff`.
                var isDiff = (selectedAddress?.line1 ?: "") != line1
                isDiff = isDiff || (selectedAddress?.line2 ?: "") != line2
                isDiff = isDiff || (selectedAddress?.landmark ?: "") != landMark
                isDiff = isDiff || (selectedAddress?.locality ?: "") != locality
                isDiff = isDiff || (selectedAddress?.pincode ?: "") != pincode

                // Coordinates are only sent when the address fields match the selected place
                if(!isDiff) {
                    // The list holds longitude first, then latitude. It stays empty when the place
                    // has no coordinates. When `isDiff` is true, `coordinates` is left at the
                    // `AddressBook` default.
                    val coordinatesList = java.util.ArrayList<Double>()
                    val lat = selectedAddress?.lat
                    val lng = selectedAddress?.lng
                    if(selectedAddress != null && lat != null && lng != null) {
                        coordinatesList.add(0,lng)
                        coordinatesList.add(1,lat)
                    }
                    book.coordinates = coordinatesList
                }


                // Gson turns the entry into a JSON string, which is parsed into the `JSONObject`
                // form the helper methods take.
                val gson = GsonBuilder().create()
                val jsonString = gson.toJson(book)

                val jsonObject = JSONObject(jsonString)
                Log.d("AddressSubmit", "showAddAddressBookBottomSheet: " + jsonObject)
                showHideRefresh(true)
                // `message` is set before the request so `onAddressCreateSuccess` can show the
                // right text.
                if(!isEdit) {
                    message = "Address created successfully"
                    CreateAddressBookHelper(this,this).addAddress(jsonObject)
                } else {
                    message = "Address updated successfully"
                    CreateAddressBookHelper(this,this).updateAddress(jsonObject,addressBook?._id)
                }

                // The sheet closes as soon as the request is sent, without waiting for its result.
                bottomSheetDialog.dismiss()
            }

        }

        bottomSheetDialog.setOnDismissListener { dialog: DialogInterface ->
        }
        // Not cancelable, so only the back button or a successful submit closes the sheet.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
    }

    // Initialises Places on first use, then opens the overlay autocomplete with the fields and
    // country list from `PrivateExchange`. Any exception is printed and dropped, so the tap then
    // has no effect.
    private fun gotoGoogle() {

        try {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            val fields = PrivateExchange.fields
            val countries = PrivateExchange.getCountryList()

            val intent = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .setCountries(countries)
                .build(this)
            startActivityForResult(intent, GOOGLEMAPREQUESTCODE)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // On `RESULT_OK` the intent is expected to carry the place, so `data` is force-unwrapped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == GOOGLEMAPREQUESTCODE && resultCode == Activity.RESULT_OK) {
            val place = Autocomplete.getPlaceFromIntent(data!!)
            getPlaceDetails(place, false)
        }

    }

    // Every call in this activity passes `origin = false`, so `code` is always 200 here.
    private fun getPlaceDetails(place: Place, origin: Boolean) {

        // Request code: 100 for origin, 200 for destination
        var code = 200
        if(origin) {
            code = 100
        }
        PlaceDetail(this, this, code, place).parsePlaceDetail()
    }

    // Copies the place's coordinates into the parsed address, using 0.0 when the place has no
    // `latLng`, and then fills the form. A null address leaves the form unchanged.
    override fun onSuccess(type: Int, address: Address?, place: Place?, size: Int) {

        place?.let {
            address?.let { adr ->
                adr.lat = it.latLng?.latitude ?: 0.0
            }

            address?.let { adr ->
                adr.lng = it.latLng?.longitude ?: 0.0
            }
        }


        setAddress(address)
    }

    // A failed lookup leaves the form and `selectedAddress` as they were.
    override fun onFailure(type: Int, errorMessage: String?) {
    }

    // Does nothing for null. Otherwise it fills every field, using empty strings for nulls, and
    // makes the address the current selection used by submit.
    private fun setAddress(address: Address?) {
        address?.let {
            et_search?.setText(it.formatted_address ?: "")
            et_line1?.setText(it.line1 ?: "")
            et_line2?.setText(it.line2 ?: "")
            et_locality?.setText(it.locality ?: "")
            et_landMark?.setText(it.landmark ?: "")
            et_city?.setText(it.city ?: "")
            et_state?.setText(it.state ?: "")
            et_pincode?.setText(it.pincode ?: "")
            selectedAddress = it
        }

    }

    // After a save, this resets paging and the search filter, reloads the first page and shows the
    // message chosen before the request.
    override fun onAddressCreateSuccess(addressBook: AddressBook?) {

        count = 0
        filterString =""
        getData()
        showHideRefresh(false)
        showSuccessMessage()
    }

    override fun onAddressCreateFailed(httpCode: Int, errorMessage: String?) {
        showHideRefresh(false)
        Log.d("ABA", "onAddressCreateFailed: $errorMessage")
        NetworkErrorHandler.handleErrorMessage(httpCode,errorMessage,this)
    }

    // Ignores positions outside `list`, for example -1 from a recycled holder.
    override fun onAddressEdit(position: Int) {

        if(position > -1) {
            if(list.size > position) {
                showAddAddressBookBottomSheet(list.get(position))
            }
        }
    }

    override fun onAddressDelete(position: Int) {
        if(position > -1) {
            if(list.size > position) {
                showConfirmDelete(list.get(position))
            }
        }
    }

    // Submit is left to the default handling because filtering already happens on every text
    // change.
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    // Each keystroke restarts from the first page with the new text as the filter.
    override fun onQueryTextChange(newText: String?): Boolean {

        filterString = newText ?: ""
        count = 0
        getData()
        return true
    }

    private fun showConfirmDelete(address: AddressBook?) {

        val builder = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.bottom_dialogue_confirm, null)
        builder.setContentView(sheetView)

        val title = sheetView.findViewById<TextView>(R.id.tvTitle)
        title.setText("Confirm")
        val message = sheetView.findViewById<TextView>(R.id.tvMessage)
        message.setText("Are you sure you want to delete address?")

        val btnSubmit = sheetView.findViewById<Button>(R.id.btnSubmit)
        btnSubmit.setText("Yes")
        sheetView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            builder.dismiss()
        }

        btnSubmit.setOnClickListener {
            builder.dismiss()
            this@AddressBookActivity.message = "Address deleted successfully"
            val createAddressBookHelper = CreateAddressBookHelper(this,this)
            val jsonObject = JSONObject()
            // Sends an empty JSON body together with the entry's `_id`, which may be null if the
            // entry has none.
            createAddressBookHelper.deleteAddress(jsonObject, address?._id)
        }

        builder.show()
    }


    // Skips the toast when no `message` has been set yet.
    fun showSuccessMessage() {

        if(message.isNotEmpty()) {
            NetworkErrorHandler.handleSuccessMessage(message, this)
        }
    }
}
