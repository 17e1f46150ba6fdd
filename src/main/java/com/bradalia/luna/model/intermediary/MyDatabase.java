package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * The app's local database, named after this class.
 */
@Database
public class MyDatabase {
}
