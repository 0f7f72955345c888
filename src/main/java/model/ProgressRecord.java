package model;

import java.util.Date;
import java.util.List;

/**
 * The signed-in user as stored by UserSettings: id, name, email, when the login was last
 * confirmed, and the user's devices as "brand model" strings.
 */
public class ProgressRecord {
    public int userId;
    public String name;
    public String email;
    /**
     * An offline session ends once this time is more than thirty days in the past.
     */
    public Date lastLogin;
    public List<String> devices;
}
