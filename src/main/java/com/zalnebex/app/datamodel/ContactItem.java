/*
 * Holds a contact's optional id, its name and its number for the contact lists, and can be
 * serialized.
 */
package com.zalnebex.app.datamodel;

import java.io.Serializable;

/**
 * A contact number on a list; two items are equal when their numbers are.
 */
public class ContactItem implements Serializable {

    private int id;
    private String name;
    private String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public ContactItem(int id, String name, String number) {
        this(name, number);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        // The id and the name are ignored, so the same number under two names counts as one item.
        // An item with a null number equals nothing, not even itself, and hashCode gives it 0.
        return o instanceof ContactItem && number != null && number.equals(((ContactItem) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return name + " " + number;
    }
}
