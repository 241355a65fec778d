package selveria.cfmu.chmi.access;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's profile: the permissions (e.g. "fua.CreateAUP") the user has been granted.
 */
public class Profile {

    private final Set<String> permissions;

    /**
     * @param permissions the names of the granted permissions
     */
    public Profile(Collection<String> permissions) {
        this.permissions = new HashSet<String>(permissions);
    }

    /**
     * @param permission the name of a permission
     * @return whether the user has it
     */
    public boolean hasPermissionTo(String permission) {
        return permissions.contains(permission);
    }
}
