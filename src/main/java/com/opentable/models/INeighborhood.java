/*
 * Contract for a neighborhood record: its id, metro id and name, plus a describeContents value.
 */
package com.opentable.models;

public interface INeighborhood {
      public int getId();
      public int getMetroId();
      public String getName();
int describeContents();
}
