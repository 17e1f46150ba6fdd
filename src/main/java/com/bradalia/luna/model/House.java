package com.bradalia.luna.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A house as the server sends it: its locks and doorbells, its users and each user's role.
 */
public class House {

    private static final String OWNER_ROLE = "superuser";

    private String houseID;
    private String houseName;
    private String imageUrl;
    private String favoriteLockID;
    private List<Lock> locks = new ArrayList<>();
    private List<Doorbell> doorbells = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    /** userID -> role */
    private Map<String, String> roles = new HashMap<>();

    public String getHouseID() {
        return houseID;
    }

    public String getName() {
        return houseName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Lock> getLocks() {
        return locks;
    }

    public List<Doorbell> getDoorbells() {
        return doorbells;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * The lock the house opens on, or null when none was chosen.
     */
    public Lock getFavoriteLock() {
        for (Lock lock : locks) {
            if (lock.getID().equals(favoriteLockID)) {
                return lock;
            }
        }
        return null;
    }

    public boolean hasLocks() {
        return !locks.isEmpty();
    }

    public boolean hasDoorbells() {
        return !doorbells.isEmpty();
    }

    /**
     * Whether the user's role in this house is owner.
     */
    public boolean hasOwner(User user) {
        return OWNER_ROLE.equals(roles.get(user.getUserID()));
    }

    /**
     * Whether the user gets an owner's tabs: the server computes the roles, so this is the owner role.
     */
    public boolean isCalculatedOwner(User user) {
        return hasOwner(user);
    }
}
