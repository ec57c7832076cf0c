/*
 * Contract for a region record: id, metro id and name, with toString and describeContents declared
 * explicitly.
 */
package com.opentable.models;

public interface IRegion {
     
    public int getId();
    public int getMetroId();
    public String getName();
    public String toString();
	int describeContents();
}
