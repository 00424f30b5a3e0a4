/*
 * Checks whether the permissions held in GlobalContext include a given slug, comparing trimmed
 * slugs with trimmed inputs; a null permission list or a ClassCastException while reading it
 * yields false.
 */
package com.teltevo.talleralphalite.utility;

import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.company.Permission;

public class PermissionUser {


    /**
     * Returns true if any input matches any held slug. The break only leaves the inner loop, so
     * the outer loop keeps scanning, but the result cannot go back to false. An empty array gives
     * false.
     */
    public static boolean isPermission(String[] permissions){
        boolean isPermission = false;
        try{

            if(GlobalContext.getInstance().getPermissions() != null){
                for (Permission permission:GlobalContext.getInstance().getPermissions()) {
                    for (String p:permissions ) {
                        if(permission.getSlug().trim().equals(p.trim())){
                            isPermission = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (ClassCastException ignore){

        }
        return isPermission;
    }

    public static boolean isPermission(String permissions){
        boolean isPermission = false;
        try{

            if(GlobalContext.getInstance().getPermissions() != null){
                for (Permission permission:GlobalContext.getInstance().getPermissions()) {

                    if(permission.getSlug().trim().equals(permissions.trim())){
                        isPermission = true;
                        break;

                    }
                }
            }
        }
        catch (ClassCastException ignore){

        }
        return isPermission;
    }

}
