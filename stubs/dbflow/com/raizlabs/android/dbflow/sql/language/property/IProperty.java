// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    String getColumnName();
}
