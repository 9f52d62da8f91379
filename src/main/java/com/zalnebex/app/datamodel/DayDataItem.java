/*
 * Holds one group of call history entries, tagged with a day of week and either a date or a
 * contact name, depending on which constructor builds it. Two groups compare equal by date, day of
 * week and list contents, and the contact name plays no part.
 */
package com.zalnebex.app.datamodel;

import com.zalnebex.app.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Data for list Contact
 * 
 */
public class DayDataItem {

    private long date;
    private String contactName;
    private int dayofweek;
    private ArrayList<HistoryItem> data;

    /**
     * Date-keyed form, in which contactName stays null.
     */
    public DayDataItem(long date, int dayofweek, ArrayList<HistoryItem> data) {
	this.date = date;
	this.dayofweek = dayofweek;
	this.data = data;
    }

    /**
     * Contact-keyed form, in which date stays 0, so two such items always match on date in equals.
     */
    public DayDataItem(String contactName, int dayofweek,
	    ArrayList<HistoryItem> data) {
	this.contactName = contactName;
	this.dayofweek = dayofweek;
	this.data = data;
    }

    public long getDate() {
	return date;
    }

    public void setDate(long date) {
	this.date = date;
    }

    public String getContactName() {
	return contactName;
    }

    public void setContactName(String contactName) {
	this.contactName = contactName;
    }

    public int getDayofweek() {
	return dayofweek;
    }

    public void setDayofweek(int dayofweek) {
	this.dayofweek = dayofweek;
    }

    public ArrayList<HistoryItem> getData() {
	return data;
    }

    public void setData(ArrayList<HistoryItem> data) {
	this.data = data;
    }

    @Override
    public boolean equals(Object o) {
	DayDataItem dayData = (DayDataItem) o;
	// Reads size() on both lists first, so both must be non-null, and the size check runs before
	// the element-by-element compare in CommonUtils.
	return ((dayData.data.size() == data.size())
		&& (dayData.date == date) && (dayData.dayofweek == dayofweek) && CommonUtils
		    .compareHistoryList(dayData.data, data));
    }

    @Override
    public int hashCode() {
	// Every instance returns the same value, so items that are equal always share a hash.
	return 1000;
    }
}
