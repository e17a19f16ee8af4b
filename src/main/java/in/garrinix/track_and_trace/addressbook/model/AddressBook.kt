/*
 * Holds one saved address with every part optional, plus coordinates as a list of doubles.
 * @Parcelize generates the Parcelable code, so an entry can travel in an Intent or Bundle. Every
 * field defaults to null, so AddressBook() is a valid value.
 */
package `in`.garrinix.track_and_trace.addressbook.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
   data class AddressBook( var _id:String? = null,
                       var completeAddress:String? = null,
                       var city:String? = null,
                       var name:String? = null,
                       var line1:String? = null,
                       var line2:String? = null,
                       var landmark:String? = null,
                       var state:String? = null,
                       var pincode:String? = null,
                       var locality:String? = null,
                       var country:String? = null,
                       var countryShort:String? = null,
                       var coordinates:ArrayList<Double>? = null):Parcelable
