/*
 * Holds a role's scope list, id, enrolment type, creation value, name and __v in private fields
 * that have no getters or setters.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Role implements Serializable {
    private ArrayList<Scope> scope;
    private String _id;
    private String enrolmentType;
    private String created;
    private String name;
    private String __v;
}
