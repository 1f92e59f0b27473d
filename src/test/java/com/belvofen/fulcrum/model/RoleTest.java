/*
 * Checks that a Role built from a JSON map grants only the permissions that map sets true, while a
 * Role built with no data grants every permission.
 */
package com.belvofen.fulcrum.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RoleTest {
    @Test
    public void roleDataDeniesWhatItDoesNotGrantButNoDataAllows() {
        Map<String, Object> json = new HashMap<>();
        json.put("can_create_records", true);
        Role role = new Role(json);

        assertTrue(role.canCreateRecords());
        assertFalse(role.canUpdateRecords());
        assertTrue(new Role().canUpdateRecords());
    }
}
