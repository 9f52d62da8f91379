/*
 * Serializable record of one call: number, contact name, time, notes, recording path, length, call
 * type and a saved flag. Equality rests only on number, dateTime and notes, and the constant hash
 * stays consistent with that.
 */
package com.zalnebex.app.datamodel;

import java.io.Serializable;

public class HistoryItem implements Serializable {

    private static final String TAG = "HistoryItem";
    private int id;
    private String number;
    private String name;
    private long dateTime;
    private String notes;
    private String pathRecord;
    private int length;
    private boolean isSaved;
    private int callType;

    /**
     * Builds a new entry: id stays 0 and notes start as the empty string, so equals can call
     * notes.equals on it.
     */
    public HistoryItem(String number, String name, long dateTime,
	    String pathRecord, int length, int callType, boolean isSave) {
	this.number = number;
	this.name = name;
	this.dateTime = dateTime;
	this.notes = "";
	this.pathRecord = pathRecord;
	this.length = length;
	this.callType = callType;
	this.isSaved = isSave;
    }

    /**
     * Full form, with every field supplied, including id and notes.
     */
    public HistoryItem(int id, String number, String name, long dateTime,
	    String notes, String pathRecord, int length, int callType,
	    boolean isSaved) {

	this.id = id;
	this.number = number;
	this.name = name;
	this.dateTime = dateTime;
	this.notes = notes;
	this.pathRecord = pathRecord;
	this.length = length;
	this.callType = callType;
	this.isSaved = isSaved;
    }

    public long getDateTime() {
	return dateTime;
    }

    /**
     * The int argument widens to the long field, so only values in int range can be set through
     * this setter.
     */
    public void setDateTime(int dateTime) {
	this.dateTime = dateTime;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getNumber() {
	return number;
    }

    public void setNumber(String number) {
	this.number = number;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getNotes() {
	return notes;
    }

    public void setNotes(String notes) {
	this.notes = notes;
    }

    public String getPathRecord() {
	return pathRecord;
    }

    public void setPathRecord(String pathRecord) {
	this.pathRecord = pathRecord;
    }

    public int getLength() {
	return length;
    }

    public void setLength(int length) {
	this.length = length;
    }

    public boolean isSaved() {
	return isSaved;
    }

    public void setSaved(boolean isSaved) {
	this.isSaved = isSaved;
    }

    public int getCallType() {
	return callType;
    }

    public void setCallType(int callType) {
	this.callType = callType;
    }

    @Override
    public boolean equals(Object o) {
	// Returns false when the other item is null or has no number, and the other item's notes must
	// be non-null because equals is called on them; for example, the same number and dateTime with
	// notes "a" versus "" gives false.
	HistoryItem historyItem = (HistoryItem) o;
	return (historyItem != null && historyItem.number != null
		&& historyItem.number.equals(number)
		&& historyItem.dateTime == dateTime && historyItem.notes
		    .equals(notes));
    }

    @Override
    public int hashCode() {
	// Every instance returns 100, so items that are equal always share a hash.
	return 100;
    }

}
