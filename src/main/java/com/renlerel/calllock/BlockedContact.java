/*
 * Plain holder for one blocked-number row: display name, phone, row id, time text and contact id,
 * all kept as strings and read by BlockedListAdapter.
 */
package com.renlerel.calllock;

public class BlockedContact {

    String name;
    String phone;
    /**
     * This is the id passed to BlockDbAdapter.removeBlock when the row is deleted.
     */
    String id;
    String time;
    String contactId;

    //getters
    public String getContactId() {
        return contactId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }
    //setters


    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
