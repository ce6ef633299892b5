package com.renlerel.calllock;

public class BlockedContact {

    String name;
    String phone;
    String number;
    String time;
    String displayLabel;

    //getters
    public String getDisplayLabel() {
        return displayLabel;
    }

    public String getNumber() {
        return number;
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


    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public void setNumber(String number) {
        this.number = number;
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
