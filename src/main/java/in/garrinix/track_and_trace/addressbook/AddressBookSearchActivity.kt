/*
 * Lets the user search saved address book entries while typing, then either pick one or create a
 * new one, and returns the chosen address to the calling activity as a result. Each query change
 * stores the text in filterString and asks AddressBookListHelper for matches. Its success callback
 * refills the shared list from PrivateExchange and refreshes the adapter. Tapping a row and a
 * successful create both end in setAddressBack, which sets RESULT_OK with a serialized Address and
 * closes the screen. The bottom-sheet add form needs a place picked through the Places
 * autocomplete overlay, and the PlaceDetail callback then fills its fields and sets
 * selectedAddress.
 */
package `in`.garrinix.track_and_trace.addressbook

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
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
import `in`.garrinix.track_and_trace.addressbook.adapter.AddressBookSearchListAdapter
import `in`.garrinix.track_and_trace.addressbook.helper.AddressBookListHelper
import `in`.garrinix.track_and_trace.addressbook.helper.CreateAddressBookHelper
import `in`.garrinix.track_and_trace.addressbook.model.AddressBook
import `in`.garrinix.track_and_trace.helpers.DataHelper
import `in`.garrinix.track_and_trace.helpers.NetworkErrorHandler
import `in`.garrinix.track_and_trace.models.Address
import `in`.garrinix.track_and_trace.utils.PlaceDetail
import `in`.garrinix.track_and_trace.utils.ValidationUtils

import kotlinx.android.synthetic.main.addressbook_search_activity.*

import org.json.JSONObject

/**
 * Acts as the callback for list loading, search text, row taps, address creation and place detail
 * parsing, so each helper is built with this activity as its listener.
 */
class AddressBookSearchActivity : AppCompatActivity(), AddressBookListHelper.BranchListCallBack,
    SearchView.OnQueryTextListener, AddressBookSearchListAdapter.AddressBookListener,
    CreateAddressBookHelper.CreateAddressCallBack ,PlaceDetail.GetPlaceCallback{

    /**
     * The adapter is given this same instance in init, so it is always cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    var list = ArrayList<AddressBook>()
    var adapter: AddressBookSearchListAdapter? = null
    /**
     * The current search text; while it is empty no request is made and the list is emptied.
     */
    var filterString = ""
    /**
     * Passed unchanged to every list request and stays 0 within this class.
     */
    var count = 0

    /**
     * These point into the bottom sheet opened most recently, since each call to
     * showAddAddressBookBottomSheet rebinds them, so setAddress writes into that sheet.
     */
    var et_name: TextInputEditText? = null
    var et_search: TextInputEditText? = null
    var et_line1: TextInputEditText? = null
    var et_line2: TextInputEditText? = null
    var et_landMark: TextInputEditText? = null
    var et_locality: TextInputEditText? = null
    var et_city: TextInputEditText? = null
    var et_state: TextInputEditText? = null
    var et_pincode: TextInputEditText? = null

    /**
     * The place-derived Address behind the form; it is reset to null whenever the sheet opens and
     * must be set by a place result before submit can pass validation.
     */
    var selectedAddress : Address? = null

    /**
     * Matches the autocomplete result in onActivityResult.
     */
    var GOOGLEMAPREQUESTCODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addressbook_search_activity)
        init()
    }

    /**
     * Sets up the toolbar with an up button, binds the adapter to the shared list with this
     * activity as row listener, and makes the add button open an empty form.
     */
    fun init() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recyclerViewAddress.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = AddressBookSearchListAdapter(list)
        recyclerViewAddress.adapter = adapter
        adapter?.addressBookListener = this
        adapter?.notifyDataSetChanged()
        btnAddAddress.setOnClickListener {
             showAddAddressBookBottomSheet()
        }
    }

    /**
     * A non-empty query starts a request whose result arrives in onAddressListSuccess or
     * onAddressListFailed; an empty query clears the results locally with no request.
     */
    fun getData() {
        if (filterString.isNotEmpty()) {
            AddressBookListHelper(this, this).getData(count, filterString)
        } else {
            list.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The new results come from PrivateExchange, not from the callback. The new-address row shows
     * only for a non-empty query with fewer than 10 results: a query with 3 hits shows it, while
     * 10 hits hide it.
     */
    override fun onAddressListSuccess() {
        list.clear()
        list.addAll(PrivateExchange.getAddressBookArrayList())
        adapter?.notifyDataSetChanged()
        if (filterString.isNotEmpty() && list.size < 10) {
            linearNewAddress.visibility = View.VISIBLE
        } else {
            linearNewAddress.visibility = View.GONE
        }
    }

    /**
     * The current list is left as it was; only the error is reported.
     */
    override fun onAddressListFailed(httpCode: Int, errorMessage: String?) {
        NetworkErrorHandler.handleErrorMessage(httpCode, errorMessage, this)
    }

    /**
     * Shows the search view already expanded and focused with the hint "Search", so typing starts
     * at once, and registers this activity for query changes.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.addressbook_menu, menu)
        val item = menu?.findItem(R.id.menu_search)
        val searchView: SearchView?
        val searchIcon: ImageView?
        searchView = item?.actionView as SearchView?
        searchView?.queryHint="Search"
        // The magnifier icon is shrunk to zero size instead of removed; if the lookup fails, the
        // exception is printed and the menu still builds.
        try {
            resources.getIdentifier("android:id/search_mag_icon", null, null)
            searchIcon = searchView?.findViewById<ImageView>(R.id.search_mag_icon) as ImageView
            searchIcon?.layoutParams = LinearLayout.LayoutParams(0, 0)
        } catch (x: Exception) {
            x.printStackTrace()
        }
        // Only the hint color changes here, and a failed lookup is printed without stopping the
        // menu setup.
        try {
            val editText: EditText = searchView?.findViewById<EditText>(R.id.search_src_text) as EditText
            editText.setHintTextColor(resources.getColor(R.color.gray))
        } catch (x: Exception) {
            x.printStackTrace()
        }
        searchView?.setIconifiedByDefault(false)
        searchView?.requestFocus()
        searchView?.setOnQueryTextListener(this)
        return true
    }

    /**
     * The up arrow behaves like back, so no new result is set on this path.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning false leaves submission to the SearchView default, since searching already runs on
     * every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Every keystroke starts a fresh request, and null text counts as empty, which clears the
     * list.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        filterString = newText ?: ""
        getData()
        return true
    }

    /**
     * Positions outside the current list are ignored, for example a tap that arrives after the
     * list was cleared.
     */
    override fun onAddressSelected(position: Int) {
        if (position > -1 && list.size > position) {
            val addressBook: AddressBook = list[position]
            setAddressBack(addressBook)
        }
    }

    /**
     * The result has to be set before onBackPressed finishes the activity; the caller reads the
     * Address under the key "address".
     */
    private fun setAddressBack(addressBook: AddressBook) {
        val address: Address = DataHelper.getAddressFromAddressBook(addressBook)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("address", address)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Builds a new sheet and dialog on each call, so earlier field references and the earlier
     * selection are replaced.
     */
    private fun showAddAddressBookBottomSheet(addressBook: AddressBook? =null) {
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.add_addressbook_bottom_sheet, null)
        val dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setContentView(view)

        selectedAddress = null
        et_name = dialog.findViewById(R.id.et_name)
        et_search = dialog.findViewById(R.id.et_search)
        et_line1 = dialog.findViewById(R.id.et_line1)
        et_line2 = dialog.findViewById(R.id.et_line2)
        et_locality = dialog.findViewById(R.id.et_locality)
        et_landMark = dialog.findViewById(R.id.et_landMark)
        et_city = dialog.findViewById(R.id.et_city)
        et_state = dialog.findViewById(R.id.et_state)
        et_pincode = dialog.findViewById(R.id.et_pincode)

        // Tapping the search field opens place autocomplete instead of taking typed input.
        et_search?.setOnClickListener{
            gotoGoogle()
        }

        val btn_back = dialog.findViewById<Button>(R.id.btn_back)!!
        btn_back.setOnClickListener {
            dialog.dismiss()
        }

        val btn_submit = dialog.findViewById<Button>(R.id.btn_submit)!!
        btn_submit.setOnClickListener {
            val name: String = et_name?.text.toString()
            val locality: String = et_locality?.text.toString()
            val city: String = et_city?.text.toString()
            val state: String = et_state?.text.toString()
            val pincode: String = et_pincode?.text.toString()
            val line1: String = et_line1?.text.toString()
            val line2: String = et_line2?.text.toString()
            val landmark: String = et_landMark?.text.toString()

            // Every check runs even after one fails, so all field errors show together; the
            // pincode is optional and checked only when filled in.
            var isValid = true
            if(name.isEmpty()){
                et_name?.error="Name required"
                isValid = false
            }
            if(selectedAddress == null){
                et_search?.error="Choose Address to continue"
                isValid = false
            }
            if(locality.isEmpty()){
                et_locality?.error="Locality required"
                isValid = false
            }
            if(city.isEmpty()){
                et_city?.error="City required"
                isValid = false
            }
            if(state.isEmpty()){
                et_state?.error="State required"
                isValid = false
            }
            if(pincode.isNotEmpty()) {
                if (!ValidationUtils.isValidPincode(pincode)) {
                    et_pincode?.error = "Invalid pin code"
                    isValid = false
                }
            }

            if (isValid) {
                val addressBook = AddressBook()
                addressBook.name = name
                // Uses formatted_address first, then completeAddress, and falls back to an empty
                // string.
                addressBook.completeAddress = selectedAddress?.formatted_address ?:  selectedAddress?.completeAddress ?: ""
                addressBook.city = city
                addressBook.state = state
                addressBook.line1 = line1
                addressBook.line2 = line2
                addressBook.locality = locality
                addressBook.landmark = landmark
                addressBook.pincode = pincode
                addressBook.country = selectedAddress?.country ?: ""
                addressBook.countryShort = selectedAddress?.countryCode ?: ""

                // True when any of line1, line2, landmark, locality or pincode differs from the
                // picked place, with missing values compared as "". If the place has pincode
                // "560001" and the user types "560002", this is true. City and state are not
                // compared.
                val isAddressChanged: Boolean = if ((selectedAddress?.line1 ?: "") == line1 &&
                    (selectedAddress?.line2 ?: "") == line2 &&
                    (selectedAddress?.landmark ?: "") == landmark &&
                    (selectedAddress?.locality ?: "") == locality &&
                    (selectedAddress?.pincode ?: "") == pincode) {
                    false
                } else true

                // Holds longitude at index 0 and latitude at index 1, so lat 12.97 and lng 77.59
                // give [77.59, 12.97]. It is filled only when both values exist.
                val coordinates = ArrayList<Double>()

                if (selectedAddress != null && selectedAddress?.lat != null && selectedAddress?.lng != null) {
                    coordinates.add(0,selectedAddress?.lng!!)
                    coordinates.add(1,selectedAddress?.lat!!)
                }

                // Coordinates are only sent while the fields still match the picked place
                if (!isAddressChanged) {
                    addressBook.coordinates = coordinates
                }

                // The entry goes through Gson to a JSONObject for the helper. The sheet closes as
                // soon as the request starts, and the outcome arrives in onAddressCreateSuccess or
                // onAddressCreateFailed.
                val gson = GsonBuilder().create()
                val stringAddress = gson.toJson(addressBook)
                val object1 = JSONObject(stringAddress)
                Log.d("AddressSubmit", "showAddAddressBookBottomSheet: $object1")

                CreateAddressBookHelper(this, this).addAddress(object1)
                dialog.dismiss()
            }
        }
        dialog.setOnDismissListener {
        }
        // With cancel disabled, only the back and submit buttons close the sheet.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * A newly created entry is returned to the caller the same way as a picked one; a null entry
     * keeps the screen open.
     */
    override fun onAddressCreateSuccess(addressBook: AddressBook?) {
        if (addressBook!=null)
        setAddressBack(addressBook)
    }

    override fun onAddressCreateFailed(httpCode: Int, errorMessage: String?) {
        NetworkErrorHandler.handleErrorMessage(httpCode, errorMessage, this)
    }

    /**
     * Places is initialized only on first use. Autocomplete is limited to the fields and countries
     * from PrivateExchange, and any exception is printed, which leaves the form without a selected
     * place.
     */
    private fun gotoGoogle() {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(applicationContext, ApiConstants.MAP_API_KEY)
            }
            val fields : MutableList<Place.Field> = PrivateExchange.fields
            val countryList : ArrayList<String> = PrivateExchange.getCountryList()
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountries(countryList).build(this)
            startActivityForResult(intent, GOOGLEMAPREQUESTCODE)
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a successful result with the matching code is handled, and the non-null assertion
     * expects that result to carry an intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLEMAPREQUESTCODE && resultCode == RESULT_OK) {
            val place: Place = Autocomplete.getPlaceFromIntent(data!!)
            getPlaceDetails(place,false)
        }
    }

    /**
     * isOrigin chooses 100 or 200 as the PlaceDetail request code; this screen always passes
     * false, so the code is 200.
     */
    private fun getPlaceDetails(place: Place?, isOrigin: Boolean) {
        val requestCode = if (isOrigin) 100 else 200
        PlaceDetail(this,this, requestCode, place).parsePlaceDetail()
    }

    /**
     * The coordinates are taken from the Place itself; a place without latLng stores 0.0 for both.
     */
    override fun onSuccess(
        requestCode: Int,
        address: Address?,
        place: Place?,
        size: Int
    ) {
        if (place != null) {
            address?.lat = place.latLng?.latitude ?: 0.0
            address?.lng = place.latLng?.longitude ?: 0.0
        }
        setAddress(address)
    }

    override fun onFailure(requestCode: Int, errorMsg: String?) {

    }

    /**
     * Missing parts become empty strings. The address is then kept as selectedAddress, so later
     * edits are compared against these values. A null address leaves both the form and the
     * selection unchanged.
     */
    private fun setAddress(address: Address?) {
        if (address != null) {
            et_search?.setText(address.formatted_address ?: "")
            et_line1?.setText(address.line1 ?: "")
            et_line2?.setText(address.line2 ?: "")
            et_locality?.setText(address.locality ?: "")
            et_landMark?.setText(address.landmark ?: "")
            et_city?.setText(address.city ?: "")
            et_state?.setText(address.state ?: "")
            et_pincode?.setText(address.pincode ?: "")
            selectedAddress = address
        }
    }
}
