/*
 * ORMLite table keyed by a string id, with a single text column productsJson.
 */
package com.dalnorix.kork.module.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A database table to represent the user information
 */

@DatabaseTable
public class UserDo {
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String productsJson;

    /**
     * Has no ORMLite annotations, so no column or table of its own holds it.
     */
    public static class Product {
        public String id;
        public int expBeginTimestamp;
        public int expEndTimestamp;
    }
}
