/*
 * Turns a Places SDK Place into the app's Address model and hands the result to a caller-supplied
 * callback. The constructor stores the context, the callback, an int type that is passed back
 * unchanged and the place. parsePlaceDetail copies the formatted address and fills fields from the
 * address components by their type. It then splits the part of the formatted address before the
 * city into two lines. onSuccess is called only when the place has at least one address component;
 * with none, the method returns without any callback.
 */
package in.garrinix.track_and_trace.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;

import in.garrinix.track_and_trace.models.Address;

import java.util.List;

public class PlaceDetail {

    private Context context;
    private GetPlaceCallback callback;
    /**
     * Caller-chosen value, echoed as the first argument of onSuccess; this class never interprets
     * it.
     */
    private int TYPE;
    Place place;

    /**
     * Receives the result of parsePlaceDetail; size is the number of address components the place
     * had.
     */
    public interface GetPlaceCallback {

        void onSuccess(int type,Address address,Place mPlace, int size);

        void onFailure(int type, String message);

    }

    public PlaceDetail(Context context, GetPlaceCallback callback,int type,Place place) {
        this.context = context;
        this.callback = callback;
        this.TYPE = type;
        this.place = place;
    }

    /**
     * The place's LatLng and address components are dereferenced without checks, so both must be
     * present on the Place passed in.
     */
    public void parsePlaceDetail() {


        Log.i("TAG1", "Place: " + place.getName() + ", " + place.getId() + ", " + place.getAddress() + ", " + place.getLatLng().latitude + ", " + place.getLatLng().longitude);
        Log.i("TAG3", "Compo: " + place.getAddressComponents().asList());

        Address address = new Address();
        address.setFormatted_address(place.getAddress());
        List<AddressComponent> addressComponents = place.getAddressComponents().asList();
        // An empty component list skips everything below, the callback included.
        if (addressComponents.size() > 0) {

            for (int i = 0; i < addressComponents.size(); i++) {
                AddressComponent component = addressComponents.get(i);
                if (component.getTypes() != null && component.getTypes().size() > 0) {
                    List<String> types = component.getTypes();
                    // Types are compared in lower case, and only the first recognised type in a
                    // component's list is used because each match breaks out. A later component of
                    // the same type overwrites the earlier value. Route and country code take the
                    // short name, the other fields the full name, and country sets both code and
                    // name.
                    for (int j=0;j<types.size();j++) {
                        String type=types.get(j);
                        if (type != null && type.toLowerCase().equals("floor")) {
                            address.setFloor(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("street_number")) {
                            address.setStreet_number(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("route")) {
                            address.setRoute(component.getShortName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("sublocality_level_1")) {
                            address.setLocality(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("locality")) {
                            address.setCity(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("administrative_area_level_1")) {
                            address.setState(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("postal_code")) {
                            address.setPincode(component.getName());
                            break;
                        } else if (type != null && type.toLowerCase().equals("country")) {
                            address.setCountryCode(component.getShortName());
                            address.setCountry(component.getName());
                            break;
                        }
                    }
                }
            }

            // split the part of the address before the city into two lines
            String line1 = "", line2 = "";
            if (address.getFormatted_address() != null) {
                String formattedString = address.getFormatted_address();
                // Lines are set only when a city was found and appears in the formatted address;
                // otherwise this method leaves line1 and line2 unset on the Address.
                if (address.getCity() != null && formattedString.contains(address.getCity())) {

                    // The cut is at the first occurrence of the city text, even if that text also
                    // appears earlier in the street part.
                    int toIndex = formattedString.indexOf(address.getCity());
                    formattedString = formattedString.substring(0, toIndex).trim();
                    // split drops trailing empty pieces, so the comma left before the city adds
                    // nothing: "A, B, C, City, State" gives ["A", " B", " C"].
                    String[] array = formattedString.split(",");
                    if (array != null) {
                        if (array.length > 2) {
                            // Parts 0 through middle go to line1 and the rest to line2. Three
                            // parts give middle 2, so all three go to line1 and line2 stays empty;
                            // four give middle 2 with part 3 on line2; five give middle 3 with
                            // part 4 on line2. Pieces keep their leading spaces, so rejoining with
                            // "," brings back the ", " spacing.
                            int middle = (array.length + 1) / 2;
                            StringBuffer mBuffer = new StringBuffer();
                            for (int i = 0; i <= middle; i++) {
                                if (mBuffer.length() > 0) {
                                    mBuffer.append(",");
                                }
                                mBuffer.append(array[i]);
                            }
                            line1 = mBuffer.toString();
                            StringBuffer mBuffer2 = new StringBuffer();
                            for (int i = (middle + 1); i < array.length; i++) {
                                if (mBuffer2.length() > 0) {
                                    mBuffer2.append(",");
                                }
                                mBuffer2.append(array[i]);
                            }
                            line2 = mBuffer2.toString();
                        } else {
                            if (array.length == 2) {
                                line1 = array[0];
                                line2 = array[1];
                            } else {
                                // A single piece goes to line1 alone; a city at the very start of
                                // the address leaves an empty string here, since splitting an
                                // empty string yields one empty element.
                                line1 = array[0];
                            }
                        }
                        address.setLine1(line1);
                        address.setLine2(line2);
                    }
                }
            }


            // The count passed is the number of address components, not the number of fields
            // filled.
            callback.onSuccess(TYPE, address,place, addressComponents.size());
        }
    }

}
