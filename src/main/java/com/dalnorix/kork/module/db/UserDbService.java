/*
 * Stores and loads users through the UserDo table. On write, Gson turns the user's product list
 * into a JSON string, and on read it turns that string back into a list. It also checks whether a
 * given product is currently within its valid time window.
 */
package com.dalnorix.kork.module.db;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.dalnorix.kork.module.db.table.UserDo;

import java.sql.SQLException;
import java.util.List;

public class UserDbService {

    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    /**
     * A SQLException is only printed, so callers cannot tell whether the row was written.
     */
    public void createOrUpdate(User user) {
        UserDo userDo = new UserDo();
        userDo.id = user.id;
        userDo.productsJson = new Gson().toJson(user.products);
        try {
            Dao<UserDo, String> dao = dbHelper.getUserDao();
            dao.createOrUpdate(userDo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public User queryById(String id) {
        try {
            Dao<UserDo, String> dao = dbHelper.getUserDao();
            UserDo userDo = dao.queryForId(id);
            if (userDo != null) {
                User user = new User();
                user.id = userDo.id;
                // The TypeToken keeps the List element type, so Gson builds UserDo.Product objects
                // rather than generic maps.
                user.products = new Gson().fromJson(userDo.productsJson, new TypeToken<List<UserDo.Product>>() {
                }.getType());
                return user;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means either that no row has this id or that the query failed.
        return null;
    }

    public static class User {
        public String id;
        public List<UserDo.Product> products;

        /**
         * Only the first product with a matching id is checked. The bounds are exclusive and in
         * seconds: with begin 100 and end 200, a current time of 150 gives true, while 100 or 200
         * gives false.
         */
        public boolean isProductValid(String checkedProductId) {
            for (UserDo.Product product : products) {
                if (checkedProductId.equals(product.id)) {
                    int curTimestamp = (int) (System.currentTimeMillis() / 1000);
                    return curTimestamp > product.expBeginTimestamp && curTimestamp < product.expEndTimestamp;
                }
            }
            return false;
        }
    }

}
