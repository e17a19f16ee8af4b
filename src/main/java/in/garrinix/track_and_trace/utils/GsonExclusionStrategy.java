/*
 * Supplies a Gson ExclusionStrategy whose two checks return false for every field and every class,
 * so registering it excludes nothing.
 */
package in.garrinix.track_and_trace.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonExclusionStrategy {

    public static ExclusionStrategy getTripIdStrategy(){
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        };
    }
}
